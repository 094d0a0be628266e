// Stand-in for the media player's subtitle parser and its factory.
package subtitle

import format.SubtitleFormat

interface SubtitleParser

interface SubtitleParserFactory {
    fun canParse(format: SubtitleFormat): Boolean

    fun createParser(format: SubtitleFormat): SubtitleParser

    fun getSupportBehavior(format: SubtitleFormat): Int
}
