// Stand-in for CameraX's device quirks: the quirks that load on this device, looked up by class.
package quirks

import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk

class QuirkRegistry {
    fun get(quirkClass: Class<*>): Any? =
        listOfNotNull(LargeJpegImageQuirk().takeIf { LargeJpegImageQuirk.load() }).firstOrNull(quirkClass::isInstance)

    companion object {
        @JvmField
        val instance = QuirkRegistry()
    }
}
