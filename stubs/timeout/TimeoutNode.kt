// Stand-in for the I/O library's asynchronous timeout: one node of the watchdog's queue, with the
// queue's head and the lock that guards it. The lock must be held around scheduleTimeout and
// takeNextTimeout.
package timeout

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

open class TimeoutNode(private val deadlineNanos: Long = 0L) {
    @JvmField var next: TimeoutNode? = null
    @JvmField var deadline = 0L
    @JvmField var state = 0

    fun deadlineNanoTime(): Long = deadlineNanos

    // Called on the watchdog thread once the node has timed out.
    open fun timedOut() {
    }

    companion object {
        @JvmField var head: TimeoutNode? = null
        @JvmField val lock = ReentrantLock()
        @JvmField val condition = lock.newCondition()
        @JvmField var idleTimeoutMillis = 60_000L
        val idleTimeoutNanos: Long get() = TimeUnit.MILLISECONDS.toNanos(idleTimeoutMillis)
    }
}
