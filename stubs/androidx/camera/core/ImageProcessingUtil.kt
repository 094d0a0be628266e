// Stand-in for CameraX's ImageProcessingUtil (its native converter isn't served): YUV_420_888 to
// RGBA_8888, rotated clockwise by the given degrees.
package androidx.camera.core

import app.core.ImageHolder
import app.core.ProcessedImage
import app.core.SourceImage
import java.nio.ByteBuffer

object ImageProcessingUtil {
    // Gives null when the holder is closed or the image lacks its chroma planes. The one-pixel
    // shift works around a device fault this converter doesn't have, so it is not applied.
    @JvmStatic
    fun convertYUVToRGB(
        image: SourceImage,
        holder: ImageHolder,
        buffer: ByteBuffer,
        rotationDegrees: Int,
        onePixelShiftEnabled: Boolean
    ): ProcessedImage? {
        val width = image.width
        val height = image.height
        val data = image.data
        if (holder.isClosed || data.size < width * height * 3 / 2) {
            return null
        }
        val outWidth = if (rotationDegrees % 180 != 0) height else width
        val uStart = width * height
        val vStart = uStart + uStart / 4
        for (y in 0 until height) {
            for (x in 0 until width) {
                val luma = data[y * width + x].toInt() and 0xFF
                val chroma = (y / 2) * (width / 2) + x / 2
                val u = (data[uStart + chroma].toInt() and 0xFF) - 128
                val v = (data[vStart + chroma].toInt() and 0xFF) - 128
                val (outX, outY) = when (rotationDegrees) {
                    90 -> height - 1 - y to x
                    180 -> width - 1 - x to height - 1 - y
                    270 -> y to width - 1 - x
                    else -> x to y
                }
                val at = (outY * outWidth + outX) * 4
                buffer.put(at, (luma + 1.402 * v).toInt().coerceIn(0, 255).toByte())
                buffer.put(at + 1, (luma - 0.344 * u - 0.714 * v).toInt().coerceIn(0, 255).toByte())
                buffer.put(at + 2, (luma + 1.772 * u).toInt().coerceIn(0, 255).toByte())
                buffer.put(at + 3, 0xFF.toByte())
            }
        }
        return ProcessedImage(holder.reader.width, holder.reader.height, buffer)
    }
}
