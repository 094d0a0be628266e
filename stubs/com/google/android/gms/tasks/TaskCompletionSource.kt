// Stand-in for Play services' completion source of a task.
package com.google.android.gms.tasks

class TaskCompletionSource<T>
