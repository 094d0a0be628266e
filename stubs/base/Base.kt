// Stand-in for the measurement SDK's base types: a paused callback, a component and its owner,
// a boolean setting in preferences, and the task that logs an event on the worker.
package base

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import measurement.EventLogger

interface EventCallback {
    fun onResume()
}

open class ServiceComponent(val owner: Any)

class SettingHolder(val store: Store, val settingKey: String) {
    class Store(private val preferences: SharedPreferences) {
        fun setFlag(key: String, value: Boolean) {
            preferences.edit().putBoolean(key, value).apply()
        }
    }
}

// Kind 12 logs the event with its app id, name and parameters.
class TaskRunnable(
    private val logger: EventLogger,
    private val appId: String?,
    private val name: String?,
    private val params: Bundle?,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (kind == 12) {
            Log.v("FA", "Logging event: $appId, $name, $params")
        }
    }
}
