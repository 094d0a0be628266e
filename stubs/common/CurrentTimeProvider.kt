// Stand-in for the crash-report SDK's clock, handed to a settings parser as its settings source.
package common

import config.SettingsSource

fun interface CurrentTimeProvider : SettingsSource {
    fun getCurrentTimeMillis(): Long
}
