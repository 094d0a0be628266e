// Stand-in for the library's task run once a future succeeds.
package tasks

fun interface CompletionTask {
    fun run()
}
