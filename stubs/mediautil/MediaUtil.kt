// Stand-in for the media player's utilities: the SDK level and argument checks.
package mediautil

import android.os.Build

object Util {
    @JvmField
    val SDK_INT = Build.VERSION.SDK_INT
}

object Assertions {
    fun checkArgument(expression: Boolean) {
        require(expression)
    }
}
