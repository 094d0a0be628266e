package app.core

// A resource released when the future it waits on fails.
fun interface CloseableResource {
    fun close()
}
