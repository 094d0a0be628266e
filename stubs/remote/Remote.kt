// Stand-in for the Play services client's remote calls: service proxies that send a parcel to a
// binder with a transaction code, the clients that hold them, and the result callback binder.
package remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.tasks.TaskCompletionSource

open class PrimaryServiceProxy(private val remote: IBinder, private val descriptor: String) {
    fun obtainData(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    fun callRemote(data: Parcel, code: Int) {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}

class SecondaryServiceProxy(remote: IBinder, descriptor: String) : PrimaryServiceProxy(remote, descriptor)

class PrimaryServiceClient(private val service: PrimaryServiceProxy) {
    fun getService(): Any = service
}

class SecondaryServiceClient(private val service: SecondaryServiceProxy) {
    fun getService(): Any = service
}

class TaskResultCallback(val kind: Int, val source: TaskCompletionSource<Any?>) : Binder()

object ParcelHelper {
    // A 1 marks a parcelable that follows.
    fun writeParcelable(parcel: Parcel, value: Parcelable) {
        parcel.writeInt(1)
        value.writeToParcel(parcel, 0)
    }
}
