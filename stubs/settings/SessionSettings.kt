// Stand-in for the crash-report SDK's settings model and its JSON parser.
package settings

import common.CurrentTimeProvider
import config.SettingsSource
import org.json.JSONObject

data class FeatureFlags(val collectReports: Boolean, val collectAnrs: Boolean, val collectBuildIds: Boolean)

data class SessionConfig(val maxCustomExceptionEvents: Int, val maxCompleteSessionsCount: Int, val flags: Byte)

data class SessionSettings(
    val expiresAtMillis: Long,
    val sessionData: SessionConfig,
    val featureFlags: FeatureFlags,
    val onDemandUploadRatePerMinute: Double,
    val onDemandBackoffBase: Double,
    val onDemandBackoffStepDurationSeconds: Int
)

interface SettingsParser {
    fun parseSettings(source: SettingsSource, json: JSONObject): SessionSettings

    fun buildFromJson(currentTimeProvider: CurrentTimeProvider, json: JSONObject) = parseSettings(currentTimeProvider, json)
}
