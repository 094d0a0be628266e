// Stand-in for the I/O library's watchdog: takes each expired node off the queue and times it
// out, and ends, clearing the head, once the queue has stayed empty for the idle timeout.
package timeout

import app.core2.MultiTypeHandler
import kotlin.concurrent.withLock

class WatchdogThread(name: String) : Thread(name) {
    override fun run() {
        while (true) {
            val node = TimeoutNode.lock.withLock {
                val taken = MultiTypeHandler.takeNextTimeout()
                if (taken === TimeoutNode.head) {
                    TimeoutNode.head = null
                    return
                }
                taken
            }
            node?.timedOut()
        }
    }
}
