// Stand-in for the media player's format of a subtitle track, named by its MIME type.
package format

class SubtitleFormat(val mimeType: String)
