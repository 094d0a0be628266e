// Stand-in for CameraX's use-case types and a resolved feature set.
package usecases

enum class UseCaseType { PREVIEW, VIDEO_CAPTURE, IMAGE_CAPTURE }

data class ResolvedFeatures(val features: Set<*>)
