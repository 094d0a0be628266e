package app.core

// A camera use case bound to a session; the kinds a feature group can require.
open class UseCase

class PreviewUseCase : UseCase()

class ImageCaptureUseCase : UseCase()

class VideoCaptureUseCase : UseCase()
