// Stand-in for a minified logger (androidx.datastore's bundled protobuf): debug and error lines.
package androidx.datastore.preferences.protobuf

import android.util.Log

object m0_2 {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }
}
