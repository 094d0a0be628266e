// Stand-in for CameraX's quirk of devices whose JPEG images carry trailing bytes after the end marker.
package androidx.camera.core.internal.compat.quirk

import android.os.Build
import java.util.Locale

class LargeJpegImageQuirk {
    companion object {
        // Samsung models known to pad their JPEG images.
        @JvmField
        val a: Set<String> = setOf("SM-A520F", "SM-A520W", "SM-G930F", "SM-G935F")

        // Vivo models known to pad their JPEG images.
        @JvmStatic
        fun e(): Boolean = "vivo".equals(Build.BRAND, ignoreCase = true) &&
            Build.MODEL.uppercase(Locale.US) in setOf("VIVO 1610", "VIVO 1723")

        @JvmStatic
        fun load(): Boolean = "Samsung".equals(Build.BRAND, ignoreCase = true) &&
            Build.MODEL.uppercase(Locale.US) in a || e()
    }
}
