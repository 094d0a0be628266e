@file:JvmName("Results")

package com.valsaza.webrtc.utils

/** A successful kotlin.Result holding the value, boxed as Java passes it to a (Result) -> Unit callback. */
fun success(value: Any?): Result<Any?>? = Result.success(value)
