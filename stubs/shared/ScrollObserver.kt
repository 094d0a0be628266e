// Stand-in for the input library's observer of scroll progress and scroll limits.
package shared

interface ScrollObserver {
    fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int)

    fun onScrollLimit(deviceId: Int, source: Int, axis: Int, atStart: Boolean)
}
