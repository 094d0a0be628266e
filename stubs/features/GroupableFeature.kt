// Stand-in for CameraX's feature that can be grouped with others in a session.
package features

import app.core.SessionConfig
import camerainfo.CameraInfoInternal

class GroupableFeature(private val type: FeatureType, private val name: String) {
    enum class FeatureType { DYNAMIC_RANGE, FPS_RANGE, VIDEO_STABILIZATION, IMAGE_FORMAT }

    fun getType() = type

    fun isSupported(config: SessionConfig, cameraInfo: CameraInfoInternal) = cameraInfo.isFeatureSupported(this)

    override fun toString() = name
}
