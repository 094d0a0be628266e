// Stand-in for the crash-report SDK's transform for unknown settings versions: the default values.
package transforms

import app.core2.MultiTypeHandler
import config.SettingsSource
import org.json.JSONObject
import settings.SessionSettings
import settings.SettingsJsonTransform

class DefaultSettingsTransform(private val kind: Int) : SettingsJsonTransform {
    // The sent JSON is ignored: the parser fills every key from its defaults.
    override fun parseSettings(source: SettingsSource, json: JSONObject): SessionSettings =
        MultiTypeHandler(kind).parseSettings(source, JSONObject().put("features", JSONObject()))
}
