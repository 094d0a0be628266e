// Stand-in for CameraX's outcomes of feature-group resolution.
package resolution

import features.GroupableFeature
import usecases.ResolvedFeatures

sealed interface FeatureGroupResolution

data class ResolvedFeatureGroup(val resolvedFeatures: ResolvedFeatures) : FeatureGroupResolution

data class RequiredUseCaseMissing(val requiredUseCases: String, val feature: GroupableFeature) : FeatureGroupResolution

class UnsupportedFeatureGroup private constructor() : FeatureGroupResolution {
    companion object {
        @JvmField
        val INSTANCE = UnsupportedFeatureGroup()
    }
}
