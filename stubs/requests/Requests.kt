// Stand-in for the Play services client's request parcels.
package requests

import android.os.Parcel
import android.os.Parcelable

class PrimaryRequest(private val value: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(value)
}

class SecondaryRequest(private val value: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(value)
}
