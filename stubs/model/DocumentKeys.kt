// Stand-in for the database's sets of document keys.
package model

import collection.ImmutableSortedMap
import collection.ImmutableSortedSet
import java.util.TreeMap

object DocumentKeys {
    @JvmField
    val EMPTY_SET = ImmutableSortedSet(ImmutableSortedMap(TreeMap()))
}
