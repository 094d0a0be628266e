// Stand-in for protobuf's minified ByteString: v() gives a copy of its bytes.
package com.google.protobuf

class l_2(private val bytes: ByteArray) {
    fun v(): ByteArray = bytes.copyOf()
}
