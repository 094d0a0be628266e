// Stand-in for the database's sync engine state: query views, the queries of each target and the
// limbo resolutions by target.
package sync

import collection.ImmutableSortedSet

class SyncEngineHost {
    private val state = State()

    fun getState() = state

    class State {
        val queryViews = HashMap<Any, QueryView>()
        val queriesByTarget = HashMap<Int, List<Any>>()
        val limboResolutions = HashMap<Int, LimboResolution>()
    }

    class View(val syncedDocuments: ImmutableSortedSet)

    class QueryView(val view: View)

    class LimboResolution(val key: Any, val receivedDocument: Boolean)
}
