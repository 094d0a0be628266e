// Stand-in for the media player's subtitle: its event times and the cues shown at a time.
package subtitles

interface Subtitle {
    fun getNextEventTimeIndex(timeUs: Long): Int

    fun getEventTime(index: Int): Long

    fun getEventTimeCount(): Int

    fun getCues(timeUs: Long): List<*>
}
