// Stand-in for a minified crash-report plugin: a replies to a call with its failure.
package la

import ja.i

class e {
    companion object {
        @JvmStatic
        fun a(callback: i, error: Exception) {
            // Called as a plain function type, so that the Result is passed boxed.
            val reply: (Result<Any?>) -> Unit = callback
            reply(Result.failure(error))
        }
    }
}
