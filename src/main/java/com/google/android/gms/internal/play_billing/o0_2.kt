package com.google.android.gms.internal.play_billing

import android.content.Context
import android.content.SharedPreferences

// The widgets' placement journal: the ids each provider has placed, as strings under
// "placed_ids_" + the provider's class name.
object o0_2 {
    fun A(context: Context): SharedPreferences =
        context.getSharedPreferences("streak_widget_placement", Context.MODE_PRIVATE)

    fun B(context: Context, providerClass: Class<*>): MutableSet<String> =
        HashSet(A(context).getStringSet("placed_ids_" + providerClass.name, emptySet())!!)

    fun y(context: Context, providerClass: Class<*>, id: Int) {
        val ids = B(context, providerClass)
        if (ids.add(id.toString())) {
            A(context).edit().putStringSet("placed_ids_" + providerClass.name, ids).apply()
        }
    }
}
