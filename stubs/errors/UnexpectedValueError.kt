// Stand-in for the library's error for a value no branch expects.
package errors

class UnexpectedValueError(code: Int, flags: Byte) : Error("Unexpected value (code $code, flags $flags)")
