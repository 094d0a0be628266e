package app.core

// Readers that hand out images of one size and pixel format, at most maxImages at a time.
object ImageReaders {
    class Reader(val width: Int, val height: Int, val format: Int, val maxImages: Int)

    fun create(width: Int, height: Int, format: Int, maxImages: Int) =
        Reader(width, height, format, maxImages)
}
