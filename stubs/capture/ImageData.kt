// Stand-in for the camera library's captured image with its format and rotation.
package capture

class ImageData(val format: Int, val data: Any, val rotationDegrees: Int)
