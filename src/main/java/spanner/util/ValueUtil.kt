/*
 * Gathers internal helpers for a Spanner-facing layer: fixed code constants built from small
 * integers, conversions on byte strings, strings and wrapped values, a translation of SQL LIKE
 * patterns into regular expressions, a range check for instants, and second and nanosecond
 * arithmetic on protobuf Timestamps. The functions share no state and can be called in any order.
 * Every Timestamp helper builds its result through TimeValues.of and uses Math's exact operations,
 * so a Long overflow in the seconds throws ArithmeticException instead of wrapping.
 */
package spanner.util

import common.CodeType
import com.google.protobuf.ByteString
import com.google.protobuf.Timestamp
import java.time.temporal.ChronoUnit
import timeutil.TimeValues

internal val TYPE_3: TypeCode = TypeCode(3)

internal val TYPE_4: TypeCode = TypeCode(4)

internal val TYPE_5: TypeCode = TypeCode(5)

internal val TYPE_6: TypeCode = TypeCode(6)

internal val TYPE_7: TypeCode = TypeCode(7)

internal val TYPE_8: TypeCode = TypeCode(8)

internal val TYPE_1: TypeCode = TypeCode(1)

internal val TYPE_9: TypeCode = TypeCode(9)

internal val TYPE_10: TypeCode = TypeCode(10)

internal val TYPE_2: TypeCode = TypeCode(2)

internal val TYPE_11: TypeCode = TypeCode(11)

internal val TYPE_20: TypeCode = TypeCode(20)

internal val TYPE_21: TypeCode = TypeCode(21)

internal val TYPE_22: TypeCode = TypeCode(22)

internal val TYPE_23: TypeCode = TypeCode(23)

internal val TYPE_24: TypeCode = TypeCode(24)

internal val TYPE_25: TypeCode = TypeCode(25)

internal val TYPE_26: TypeCode = TypeCode(26)

internal val TYPE_27: TypeCode = TypeCode(27)

internal val TYPE_28: TypeCode = TypeCode(28)

internal val TYPE_29: TypeCode = TypeCode(29)

internal val KIND_0: KindCode = KindCode(0)

internal val CODE_26: CodeType = CodeType(26)

internal val CODE_27: CodeType = CodeType(27)

internal val CODE_28: CodeType = CodeType(28)

internal val KIND_4: KindCode = KindCode(4)

internal val KIND_3: KindCode = KindCode(3)

internal val KIND_5: KindCode = KindCode(5)

internal val KIND_6: KindCode = KindCode(6)

internal val KIND_1: KindCode = KindCode(1)

internal val KIND_2: KindCode = KindCode(2)

internal val CODE_29: CodeType = CodeType(29)

internal val FLAG_0: FlagCode = FlagCode(0)

internal val KIND_7: KindCode = KindCode(7)

internal val FLAG_1: FlagCode = FlagCode(1)

internal val KIND_23: KindCode = KindCode(23)

internal val KIND_13: KindCode = KindCode(13)

internal val KIND_14: KindCode = KindCode(14)

internal val KIND_15: KindCode = KindCode(15)

internal val KIND_17: KindCode = KindCode(17)

internal val KIND_18: KindCode = KindCode(18)

internal val KIND_19: KindCode = KindCode(19)

internal val KIND_20: KindCode = KindCode(20)

internal val KIND_21: KindCode = KindCode(21)

internal val KIND_16: KindCode = KindCode(16)

internal val KIND_22: KindCode = KindCode(22)

internal val KIND_8: KindCode = KindCode(8)

internal val KIND_9: KindCode = KindCode(9)

internal val KIND_10: KindCode = KindCode(10)

internal val KIND_11: KindCode = KindCode(11)

internal val KIND_12: KindCode = KindCode(12)

internal val KIND_24: KindCode = KindCode(24)

internal val KIND_25: KindCode = KindCode(25)

internal val KIND_29: KindCode = KindCode(29)

internal val MODE_0: ModeCode = ModeCode(0)

internal val MODE_1: ModeCode = ModeCode(1)

internal val KIND_26: KindCode = KindCode(26)

internal val KIND_27: KindCode = KindCode(27)

internal val KIND_28: KindCode = KindCode(28)

/**
 * Reverses the array returned by toByteArray() in place and returns that same array.
 */
internal fun ByteString.reverseBytes(): ByteArray {
    // Bytes 01 02 03 come back as 03 02 01.
    return toByteArray().apply {
        reverse()
    }
}

/**
 * Gives int64Value() only when hasValue() is true and the value's kindCase() is 3; with no value,
 * or any other kind, the result is null.
 */
internal fun ValueSource.extractLong(): Long? = when {
    hasValue() && value()?.kindCase() == 3 -> value()?.int64Value()
    else -> null
}

@Throws(Exception::class)
internal fun likeToRegex(like: String): String = buildString {
    // Set by a backslash; it holds for exactly one following character.
    var escaping = false
    for (char in like) {
        when {
            escaping -> {
                escaping = false
                // An escaped character is literal, so a backslash or a metacharacter keeps its escape.
                if (char in "\\\$()[]{}+.*?|^") append('\\')
                append(char)
            }
            else -> when (char) {
                '\\' -> escaping = true
                '_' -> append('.')
                '%' -> append(".*")
                '$' -> append("\\$")
                '(' -> append("\\(")
                ')' -> append("\\)")
                '[' -> append("\\[")
                ']' -> append("\\]")
                '{' -> append("\\{")
                '}' -> append("\\}")
                '+' -> append("\\+")
                '.' -> append("\\.")
                '*' -> append("\\*")
                '?' -> append("\\?")
                '|' -> append("\\|")
                '^' -> append("\\^")
                else -> append(char)
            }
        }
    }
    // A trailing backslash has nothing to escape, so the pattern is rejected rather than dropped
    // silently.
    if (escaping) throw Exception("LIKE pattern ends in backslash")
}

/**
 * Reverses by code points rather than chars, so a surrogate pair keeps its order: "a😀" becomes
 * "😀a". An empty string gives an empty result.
 */
internal fun String.reverseString(): String = buildString {
    val source = this@reverseString
    var index = source.length
    while (index > 0) {
        // Steps back one whole code point, which is two chars when it crosses a surrogate pair.
        index = source.offsetByCodePoints(index, -1)
        append(Character.toChars(source.codePointAt(index)))
    }
}

/**
 * Matches only these exact lowercase names; "Second" or "seconds" throws.
 */
internal fun String.toChronoUnit(): ChronoUnit = when (this) {
    "millisecond" -> ChronoUnit.MILLIS
    "microsecond" -> ChronoUnit.MICROS
    "second" -> ChronoUnit.SECONDS
    "minute" -> ChronoUnit.MINUTES
    "hour" -> ChronoUnit.HOURS
    "day" -> ChronoUnit.DAYS
    else -> throw IllegalArgumentException("Unexpected timestamp unit: $this")
}

// Seconds range spans 0001-01-01T00:00:00Z to 9999-12-31T23:59:59Z.
internal fun isValidInstant(nanos: Int, seconds: Long): Boolean =
    seconds in -62135596800..253402300799 && nanos in 0..999_999_999

/**
 * A zero shift returns this same instance. Otherwise the nanos are kept and only the seconds move.
 */
internal fun Timestamp.minusSeconds(seconds: Long): Timestamp =
    if (seconds == 0L) this else TimeValues.of(nanos, Math.subtractExact(this.seconds, seconds))

internal fun Timestamp.minusSecondsNanos(seconds: Long, nanos: Long): Timestamp = if (nanos == 0L) {
    minusSeconds(seconds)
} else {
    // For example, with this.nanos = 700_000_000 and nanos = 200_000_000, delta is 500_000_000.
    // The nanos become 500_000_000 and the seconds become this.seconds − (seconds − 0).
    val delta = this.nanos - nanos
    // The whole seconds in delta are subtracted from the seconds argument, so they end up added
    // back to the result's seconds.
    TimeValues.of((delta % 1_000_000_000).toInt(), Math.subtractExact(this.seconds, Math.subtractExact(seconds, (delta / 1_000_000_000))))
}

/**
 * A zero shift returns this same instance; otherwise addExact throws on Long overflow.
 */
internal fun Timestamp.plusSeconds(seconds: Long): Timestamp = if (seconds == 0L) this else TimeValues.of(nanos, Math.addExact(this.seconds, seconds))

/**
 * The extra nanos are carried into the seconds. With this.nanos = 600_000_000 and nanos = 700_000_000,
 * delta is 1_300_000_000, so 300_000_000 is passed on and 1 is added to the seconds.
 */
internal fun Timestamp.plusSecondsNanos(seconds: Long, nanos: Long): Timestamp = if (nanos == 0L) {
    plusSeconds(seconds)
} else {
    val delta = this.nanos + nanos
    // The seconds argument is added first, and then the carried whole seconds from delta, each
    // with addExact.
    TimeValues.of((delta % 1_000_000_000).toInt(), Math.addExact(Math.addExact(this.seconds, seconds), (delta / 1_000_000_000)))
}
