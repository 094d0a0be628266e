package com.google.android.gms.internal.play_billing

import android.content.Context
import android.content.SharedPreferences

// The widgets' placement journal: the ids each provider has placed, as strings under
// "placed_ids_" + the provider's class name.
object PlacementJournal {
    fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences("streak_widget_placement", Context.MODE_PRIVATE)

    fun placedIds(context: Context, providerClass: Class<*>): MutableSet<String> =
        HashSet(preferences(context).getStringSet("placed_ids_" + providerClass.name, emptySet())!!)

    fun recordPlacement(context: Context, providerClass: Class<*>, id: Int) {
        val ids = placedIds(context, providerClass)
        if (ids.add(id.toString())) {
            preferences(context).edit().putStringSet("placed_ids_" + providerClass.name, ids).apply()
        }
    }
}
