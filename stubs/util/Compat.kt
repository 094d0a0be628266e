// Stand-in for the library's compatibility helpers: a handler on a looper and a state check.
package util

import android.os.Handler
import android.os.Looper

object Compat {
    fun newHandler(looper: Looper) = Handler(looper)

    fun checkState(message: String, expression: Boolean) {
        check(expression) { message }
    }
}
