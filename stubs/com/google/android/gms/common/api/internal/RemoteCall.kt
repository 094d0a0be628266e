// Stand-in for the Play services client's call run against a connected client.
package com.google.android.gms.common.api.internal

import com.google.android.gms.tasks.TaskCompletionSource

interface RemoteCall<A, R> {
    fun accept(client: A, source: TaskCompletionSource<R>)
}
