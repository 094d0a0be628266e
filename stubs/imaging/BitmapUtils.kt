// Stand-in for the camera library's image-to-bitmap helpers.
package imaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.core.ProcessedImage
import app.core.SourceImage

object BitmapUtils {
    // Decodes a JPEG image; bytes that are no image can't be converted.
    fun toBitmap(image: SourceImage): Bitmap =
        BitmapFactory.decodeByteArray(image.data, 0, image.data.size)
            ?: throw UnsupportedOperationException("Can't decode the JPEG image")

    // Wraps RGBA pixels in a bitmap of the image's size.
    fun toBitmap(image: ProcessedImage): Bitmap {
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        image.pixels.rewind()
        bitmap.copyPixelsFromBuffer(image.pixels)
        return bitmap
    }
}
