/*
 * Checks small value helpers by feeding each a few inputs and comparing exact outputs. The inputs
 * include edge cases such as a trailing backslash, surrogate pairs, mixed-case unit names and
 * nanosecond carries and borrows.
 */
package spanner.util

import com.google.protobuf.ByteString
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import timeutil.TimeValues

class ValueUtilTest {
    @Test
    fun codesHoldTheirValues() {
        // Each code equals the number in the constant's name.
        assertEquals(29, TYPE_29.code)
        assertEquals(23, KIND_23.code)
        assertEquals(28, CODE_28.code)
        assertEquals(1, FLAG_1.code)
        assertEquals(1, MODE_1.code)
    }

    @Test
    fun reverseBytesReversesACopy() {
        val source = ByteString.copyFrom(byteArrayOf(1, 2, 3))
        // The result is reversed while the source ByteString keeps its original order.
        assertArrayEquals(byteArrayOf(3, 2, 1), source.reverseBytes())
        assertArrayEquals(byteArrayOf(1, 2, 3), source.toByteArray())
    }

    @Test
    fun extractLongReadsOnlyInt64Kind() {
        // Only kind 3 yields the stored number; kind 2 and a null value give null.
        assertEquals(42L, ValueSource(Value(3, 42)).extractLong())
        assertNull(ValueSource(Value(2, 42)).extractLong())
        assertNull(ValueSource(null).extractLong())
    }

    @Test
    fun likeToRegexTranslatesWildcardsAndEscapes() {
        val regex = likeToRegex("a_b%c.(d)\\%\\\\")
        // _ becomes ., % becomes .*, regex metacharacters are escaped, \% becomes a literal %, and
        // \\ a literal backslash.
        assertEquals("a.b.*c\\.\\(d\\)%\\\\", regex)
        assertTrue(Regex(regex).matches("aXbYYc.(d)%\\"))
        // Escaped metacharacters are literal.
        val escaped = Regex(likeToRegex("a\\.b\\("))
        assertTrue(escaped.matches("a.b("))
        assertFalse(escaped.matches("axb("))
        // A lone trailing backslash has nothing to escape, so the pattern is rejected.
        val error = assertThrows(Exception::class.java) { likeToRegex("abc\\") }
        assertEquals("LIKE pattern ends in backslash", error.message)
    }

    @Test
    fun reverseStringKeepsSurrogatePairs() {
        // The emoji's two UTF-16 units keep their high-low order, so the result stays valid text;
        // empty input gives empty output.
        assertEquals("c\uD83D\uDE00ba", "ab\uD83D\uDE00c".reverseString())
        assertEquals("", "".reverseString())
    }

    @Test
    fun toChronoUnitNamesExactUnits() {
        assertEquals(ChronoUnit.MICROS, "microsecond".toChronoUnit())
        assertEquals(ChronoUnit.DAYS, "day".toChronoUnit())
        // Matching is case-sensitive, so "Day" is rejected.
        assertThrows(IllegalArgumentException::class.java) { "Day".toChronoUnit() }
    }

    @Test
    fun isValidInstantChecksBothRanges() {
        assertTrue(isValidInstant(999_999_999, 253402300799))
        assertFalse(isValidInstant(0, -62135596801))
        assertFalse(isValidInstant(-1, 0))
    }

    @Test
    fun shiftsCarryNanosIntoSeconds() {
        val time = TimeValues.of(600_000_000, 10)
        // Adding zero seconds returns the same object.
        assertSame(time, time.plusSeconds(0))
        // 600_000_000 + 700_000_000 nanos is 1_300_000_000, so one second carries: nanos become
        // 300_000_000 and seconds 10 + 5 + 1 = 16.
        val later = time.plusSecondsNanos(5, 700_000_000)
        assertEquals(300_000_000, later.nanos)
        assertEquals(16L, later.seconds)
        assertEquals(8L, time.minusSeconds(2).seconds)

        // 100 - 200 nanos borrows a second: nanos become 1_000_000_000 - 100 = 999_999_900 and
        // seconds 10 - 2 - 1 = 7.
        val earlier = TimeValues.of(100, 10).minusSecondsNanos(2, 200)
        assertEquals(999_999_900, earlier.nanos)
        assertEquals(7L, earlier.seconds)
    }
}
