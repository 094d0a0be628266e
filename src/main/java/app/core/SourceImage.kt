package app.core

// A captured image: JPEG bytes, or YUV_420_888 pixels as the Y plane then the U and V planes.
class SourceImage(val width: Int, val height: Int, val data: ByteArray) {
    var isClosed = false
        private set

    fun close() {
        isClosed = true
    }
}
