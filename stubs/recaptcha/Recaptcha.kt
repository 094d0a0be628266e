// Stand-in for the reCAPTCHA client: its service proxy, client and result callback binder.
package recaptcha

import android.os.Binder
import android.os.IBinder
import com.google.android.gms.tasks.TaskCompletionSource
import remote.PrimaryServiceProxy

class RecaptchaServiceProxy(remote: IBinder) :
    PrimaryServiceProxy(remote, "com.google.android.gms.recaptchabase.internal.IRecaptchaBaseService")

class RecaptchaClient(private val service: RecaptchaServiceProxy) {
    fun getService(): Any = service
}

class RecaptchaCallback(val kind: Int, val source: TaskCompletionSource<Any?>) : Binder()
