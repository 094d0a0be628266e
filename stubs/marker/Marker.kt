// Stand-in for the media player's marker that tells which formats it supports.
package marker

import media.MediaFormat

interface Marker {
    fun supportsFormat(format: MediaFormat): Boolean
}
