// Stand-in for the library's collection helpers and its feature-group support check.
package helpers

import app.core.SessionConfig
import camerainfo.CameraInfoInternal
import usecases.ResolvedFeatures

object CommonHelpers {
    // A hash capacity that holds the expected size without rehashing.
    fun mapCapacity(expectedSize: Int) = if (expectedSize < 3) expectedSize + 1 else expectedSize + expectedSize / 3

    fun requireFeatureGroupSupported(cameraInfo: CameraInfoInternal, config: SessionConfig, features: ResolvedFeatures) {
        require(cameraInfo.isResolvedFeatureGroupSupported(features, config)) { "$features is not supported" }
    }
}

object IterableHelpers {
    fun addAllTo(items: Iterable<*>, destination: MutableCollection<Any?>) {
        destination.addAll(items)
    }
}

object ListHelpers {
    fun plusElement(list: List<*>, element: Any?): List<*> = list + element
}
