package app.core

// Holds a reader until it is closed; a closed holder gives no more images.
class ImageHolder(val reader: ImageReaders.Reader) {
    var isClosed = false
        private set

    fun close() {
        isClosed = true
    }
}
