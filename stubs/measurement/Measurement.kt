// Stand-in for the measurement SDK: consent types and sources, its log writers by level and origin
// (tag "FA" in the app, "FA-SVC" from the service, "FA-Remote" for a remote client), the service
// that owns the log, the controller and its worker.
package measurement

import android.os.Bundle
import android.util.Log
import base.ServiceComponent
import java.util.concurrent.Executor
import java.util.concurrent.Executors

enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

enum class ConsentSource(val code: Char) { UNSET('0'), MANIFEST('3'), INITIALIZATION('4'), API('5'), TCF('7') }

interface EventLogger {
    fun logEvent(appId: String?, name: String?, params: Bundle?)
}

class LogLevelWriter(private val priority: Int, private val tag: String) {
    fun log(message: String?) = write(message)

    fun logWithArg(arg: Any?, message: String?) = write(message, arg)

    fun logWithArgs(arg1: Any?, arg2: Any?, message: String?) = write(message, arg1, arg2)

    fun logWithThreeArgs(message: String?, arg1: Any?, arg2: Any?, arg3: Any?) = write(message, arg1, arg2, arg3)

    /**
     * This stub writes every level with no Log.isLoggable check, unlike the measurement SDK. It
     * also joins all parts with commas, nulls included, whereas the SDK puts a colon after the
     * message.
     */
    private fun write(message: String?, vararg args: Any?) {
        Log.println(priority, tag, listOf(message, *args).joinToString(", "))
    }
}

class MeasurementLog {
    val verbose = LogLevelWriter(Log.VERBOSE, "FA")
    val debug = LogLevelWriter(Log.DEBUG, "FA")
    val info = LogLevelWriter(Log.INFO, "FA")
    val warning = LogLevelWriter(Log.WARN, "FA")
    val warningFromService = LogLevelWriter(Log.WARN, "FA-SVC")
    val warningRemote = LogLevelWriter(Log.WARN, "FA-Remote")
    val error = LogLevelWriter(Log.ERROR, "FA")
    val errorFromService = LogLevelWriter(Log.ERROR, "FA-SVC")
    val errorRemote = LogLevelWriter(Log.ERROR, "FA-Remote")
}

class MeasurementService {
    val log = MeasurementLog()

    companion object {
        fun checkInitialized(log: MeasurementLog?) {
            checkNotNull(log) { "Component not created" }
        }
    }
}

class LogForwarder(owner: MeasurementService) : ServiceComponent(owner)

class WorkerScheduler(private val worker: Executor = Executors.newSingleThreadExecutor()) {
    fun runOnWorker(task: Runnable) = worker.execute(task)
}

class MeasurementController(val service: MeasurementService?, private val scheduler: WorkerScheduler) {
    fun getScheduler() = scheduler
}
