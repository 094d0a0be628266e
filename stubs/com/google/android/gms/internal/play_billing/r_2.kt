// Stand-in for the billing library's immutable list (minified name): m copies a list.
package com.google.android.gms.internal.play_billing

class r_2 private constructor(private val items: List<Any?>) : AbstractList<Any?>() {
    override val size get() = items.size

    override fun get(index: Int) = items[index]

    companion object {
        @JvmStatic
        fun m(list: Collection<*>) = r_2(ArrayList(list))
    }
}
