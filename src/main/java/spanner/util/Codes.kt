package spanner.util

class TypeCode(val code: Int)

class KindCode(val code: Int)

class FlagCode(val code: Int)

class ModeCode(val code: Int)

class Value(private val kindCase: Int, private val int64Value: Long) {
    fun kindCase(): Int = kindCase

    fun int64Value(): Long = int64Value
}

// Holds an optional value, as a field that may be unset.
class ValueSource(private val value: Value?) {
    fun hasValue(): Boolean = value != null

    fun value(): Value? = value
}
