package app.core

// An image capture or conversion that failed, with its error code.
class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) :
    Exception(message, cause)
