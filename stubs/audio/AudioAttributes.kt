// Stand-in for the media player's audio attributes and its API 29 and 32 additions to the builder.
package audio

import android.media.AudioAttributes

class AudioAttributesSpec(val contentType: Int, val flags: Int, val usage: Int)

object AudioAttributesV29 {
    fun apply(builder: AudioAttributes.Builder, allowedCapturePolicy: Int) {
        builder.setAllowedCapturePolicy(allowedCapturePolicy)
    }
}

object AudioAttributesV32 {
    fun apply(builder: AudioAttributes.Builder, spatializationBehavior: Int) {
        builder.setSpatializationBehavior(spatializationBehavior)
    }
}
