// Stand-in for Play services' task: completes once, with a result or an exception.
package com.google.android.gms.tasks

import java.util.concurrent.CountDownLatch

class Task<T> internal constructor() {
    internal val done = CountDownLatch(1)
    internal var result: T? = null
    internal var exception: Exception? = null

    @Synchronized
    internal fun complete(result: T?, exception: Exception?): Boolean {
        if (done.count == 0L) return false
        this.result = result
        this.exception = exception
        done.countDown()
        return true
    }
}
