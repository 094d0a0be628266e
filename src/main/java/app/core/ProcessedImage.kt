package app.core

import java.nio.ByteBuffer

// A converted image: RGBA_8888 pixels, row by row.
class ProcessedImage(val width: Int, val height: Int, val pixels: ByteBuffer) {
    // The pixels are a plain buffer that the garbage collector frees.
    fun close() {
    }
}
