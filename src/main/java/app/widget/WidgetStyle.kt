package app.widget

/**
 * How a text is drawn. The packed int holds, from the lowest bit: two unused bits, includePad (bit 2),
 * centered (bit 3), shadowDp (bits 4-5), maxLines (bits 6-7) and stepSp - 1 (bit 8).
 */
class WidgetStyle(val maxSp: Float, val minSp: Float, val fontRes: Int, val color: Int, packed: Int) {
    val includePad: Boolean = packed and 0x4 != 0
    val centered: Boolean = packed and 0x8 != 0
    val shadowDp: Float = ((packed shr 4) and 0x3).toFloat()
    val maxLines: Int = (packed shr 6) and 0x3
    val stepSp: Float = ((packed shr 8) and 0x1) + 1f
}
