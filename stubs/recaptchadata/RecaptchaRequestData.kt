// Stand-in for the reCAPTCHA request parcel.
package recaptchadata

import android.os.Parcel
import android.os.Parcelable

class RecaptchaRequestData(private val siteKey: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(siteKey)
}
