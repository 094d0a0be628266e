// Stand-in for the database's immutable sorted set and map: inserting gives a new collection.
package collection

import java.util.SortedMap
import java.util.TreeMap

class ImmutableSortedMap(private val entries: SortedMap<Any?, Any?>) {
    fun size() = entries.size

    fun insert(key: Any?, value: Any?) = ImmutableSortedMap(TreeMap(entries).apply { put(key, value) })

    fun keys(): Set<Any?> = entries.keys
}

class ImmutableSortedSet(@JvmField val map: ImmutableSortedMap) : Iterable<Any?> {
    fun insert(key: Any?) = ImmutableSortedSet(map.insert(key, null))

    override fun iterator() = map.keys().iterator()
}
