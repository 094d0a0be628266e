package app.widget

/**
 * How a text is drawn. The packed int holds, from the lowest bit: two unused bits, includePad (bit 2;
 * a padded text takes one line), centered (bit 3), shadowDp (bits 4-5), two unused bits and wrapping
 * (bit 8: up to two lines, shrunk in 2 sp steps; else one line, shrunk in 1 sp steps).
 */
class WidgetStyle(val maxSp: Float, val minSp: Float, val fontRes: Int, val color: Int, packed: Int) {
    val includePad: Boolean = packed and 0x4 != 0
    val centered: Boolean = packed and 0x8 != 0
    val shadowDp: Float = ((packed shr 4) and 0x3).toFloat()
    val maxLines: Int = if (includePad) 1 else ((packed shr 8) and 0x1) + 1
    val stepSp: Float = ((packed shr 8) and 0x1) + 1f
}
