// Stand-in for the measurement SDK's flag registry: the stored flag values by flag name.
package shared

import java.util.concurrent.ConcurrentHashMap

object Registry {
    @JvmField
    val entries: MutableMap<String, Any> = ConcurrentHashMap()
}
