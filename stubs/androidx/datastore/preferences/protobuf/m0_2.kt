// Stand-in for a minified logger (androidx.datastore's bundled protobuf): debug, warning and error lines.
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

    @JvmStatic
    fun I(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun k(tag: String, message: String, throwable: Throwable) {
        Log.w(tag, message, throwable)
    }
}
