// Stand-in for CameraX's camera information: which features and feature groups the camera supports.
package camerainfo

import app.core.SessionConfig
import features.GroupableFeature
import usecases.ResolvedFeatures

interface CameraInfoInternal {
    fun isFeatureSupported(feature: GroupableFeature): Boolean

    // Throws CameraInfoUnavailableException when the camera can't be asked.
    fun isResolvedFeatureGroupSupported(features: ResolvedFeatures, config: SessionConfig): Boolean
}
