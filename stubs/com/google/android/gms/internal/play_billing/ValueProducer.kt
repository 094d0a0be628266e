// Stand-in for the billing library's producer of a value on demand.
package com.google.android.gms.internal.play_billing

fun interface ValueProducer {
    fun produce(): Any?
}
