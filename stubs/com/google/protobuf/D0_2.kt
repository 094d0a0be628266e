// Stand-in for protobuf's minified Timestamp: C() gives its nanos, D() its seconds.
package com.google.protobuf

class D0_2(private val nanos: Int, private val seconds: Long) {
    fun C(): Int = nanos

    fun D(): Long = seconds
}
