// Stand-in for the media player's format of a media track, named by its MIME type.
package media

class MediaFormat(val mimeType: String)
