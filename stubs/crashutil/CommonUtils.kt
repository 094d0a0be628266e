// Stand-in for the crash-report SDK's stream helpers.
package crashutil

import android.util.Log
import java.io.Closeable
import java.io.IOException
import java.io.InputStream

/**
 * Reads a whole stream as UTF-8 text, and closes a closeable, logging any IOException.
 */
object CommonUtils {
    fun streamToString(stream: InputStream): String = stream.bufferedReader().readText()

    fun closeOrLog(closeable: Closeable?, message: String) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", message, e)
        }
    }
}
