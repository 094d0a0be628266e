// Stand-in for CameraX's core checks and its camera-unavailable error.
package cameracore

import app.core.UseCase
import app.core.VideoCaptureUseCase

class CameraInfoUnavailableException(message: String) : Exception(message)

object UseCaseChecks {
    fun isVideoCapture(useCase: UseCase) = useCase is VideoCaptureUseCase
}
