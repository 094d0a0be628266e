// Stand-in for the camera library's image-to-bitmap helpers.
package imaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import app.core.ProcessedImage
import app.core.SourceImage

object BitmapUtils {
    // Decodes a JPEG image; bytes that are no image can't be converted.
    fun toBitmap(image: SourceImage): Bitmap =
        BitmapFactory.decodeByteArray(image.data, 0, image.data.size)
            ?: throw UnsupportedOperationException("Can't decode the JPEG image")

    // Sets RGBA pixels as colour ints in a bitmap of the image's size, so that the bitmap's own
    // byte order doesn't matter.
    fun toBitmap(image: ProcessedImage): Bitmap {
        val rgba = image.pixels
        fun byte(at: Int) = rgba.get(at).toInt() and 0xFF
        val colors = IntArray(image.width * image.height) {
            Color.argb(byte(it * 4 + 3), byte(it * 4), byte(it * 4 + 1), byte(it * 4 + 2))
        }
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(colors, 0, image.width, 0, 0, image.width, image.height)
        return bitmap
    }
}
