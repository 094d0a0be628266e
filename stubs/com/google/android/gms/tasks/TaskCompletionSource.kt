// Stand-in for Play services' completion source of a task: it completes its task once.
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun setResult(result: T?) = check(task.complete(result, null)) { "Task is already complete" }

    fun setException(exception: Exception) = check(task.complete(null, exception)) { "Task is already complete" }

    fun trySetResult(result: T?): Boolean = task.complete(result, null)
}
