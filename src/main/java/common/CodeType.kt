/*
 * Wraps one integer code as a type of its own.
 */
package common

class CodeType(val code: Int)
