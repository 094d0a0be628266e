/*
 * Reads the streak payload that the app stores as JSON and turns it into a StreakState. Any part
 * that is missing falls back to the built-in English defaults held here. preferences opens the
 * private SharedPreferences file by name. The two private extensions turn absent or null JSON
 * values into null, so each field falls back in one expression.
 */
package app.widget

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

object StreakStore {
    /**
     * Runs from Monday to Sunday, the order StreakState expects. parse uses this list whenever the
     * saved list is missing or does not have exactly seven entries.
     */
    val defaultWeekdayLabels = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

    /**
     * With these templates, labelFor(1) gives "1 day streak" and labelFor(3) gives "3 days
     * streak".
     */
    val defaultMessages = StreakMessages(
        oneDayLabel = "{n} day streak",
        daysLabel = "{n} days streak",
        lostTemplate = "{n} days without practice",
        zeroTitle = "Start your streak today",
        timerTemplate = "{h}h {m}m left",
        completedMessages = listOf("Great job today!", "Streak extended!", "See you tomorrow!"),
        practiceMessages = listOf("Practice to keep your streak", "A short lesson keeps it going"),
        almostLostMessages = listOf("Your streak is about to end!", "Practice now to save it"),
        inactiveMessages = listOf("Streak lost", "Your streak ended"),
        inactiveSubMessages = listOf("Start again today", "A new streak begins with one lesson"),
        lostSubMessages = listOf("We miss you", "Come back and practice")
    )

    // The home_widget plugin keeps the data the app saves in these preferences.
    fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)

    // Every field is optional and falls back to the default that loadWidgetModel uses.
    fun parse(json: JSONObject): StreakState {
        // A missing or non-object messages entry becomes an empty object, so every text below
        // takes its default.
        val m = json.optJSONObject("messages") ?: JSONObject()
        val d = defaultMessages
        // A list falls back only when it is absent or not an array. An empty array is kept as an
        // empty list, not replaced by the defaults.
        val messages = StreakMessages(
            oneDayLabel = m.optString("oneDayLabel", d.oneDayLabel),
            daysLabel = m.optString("daysLabel", d.daysLabel),
            lostTemplate = m.optString("lostTemplate", d.lostTemplate),
            zeroTitle = m.optString("zeroTitle", d.zeroTitle),
            timerTemplate = m.optString("timerTemplate", d.timerTemplate),
            completedMessages = m.strings("completedMessages") ?: d.completedMessages,
            practiceMessages = m.strings("practiceMessages") ?: d.practiceMessages,
            almostLostMessages = m.strings("almostLostMessages") ?: d.almostLostMessages,
            inactiveMessages = m.strings("inactiveMessages") ?: d.inactiveMessages,
            inactiveSubMessages = m.strings("inactiveSubMessages") ?: d.inactiveSubMessages,
            lostSubMessages = m.strings("lostSubMessages") ?: d.lostSubMessages
        )
        // Without an overrides object the state has no overrides. Inside the object, each absent
        // or null field becomes null.
        val overrides = json.optJSONObject("overrides")?.let {
            StreakOverrides(it.intOrNull("deadlineMinutes"), it.intOrNull("dayNumber"), it.intOrNull("weekday"), it.intOrNull("badgeSeed"))
        }
        // isNull is true both for a missing key and for JSON null, so lastCompletedDate and
        // baseMillis are null in either case. Present values go through getString and getLong,
        // which throw JSONException if they can't convert. Absent numbers give a streak of 0, 2
        // grace hours and a 15-day lost threshold.
        return StreakState(
            rtl = json.optBoolean("rtl", false),
            completedDates = json.strings("completedDates")?.toSet() ?: emptySet(),
            lastCompletedDate = if (json.isNull("lastCompletedDate")) null else json.getString("lastCompletedDate"),
            streakCount = json.optInt("streakCount", 0),
            graceHours = json.optInt("graceHours", 2),
            lostThresholdDays = json.optInt("lostThresholdDays", 15),
            messages = messages,
            weekdayLabels = json.strings("weekdayLabels")?.takeIf { it.size == 7 } ?: defaultWeekdayLabels,
            overrides = overrides,
            baseMillis = if (json.isNull("baseMillis")) null else json.getLong("baseMillis")
        )
    }

    /**
     * Returns null when the key is absent or not an array. Otherwise it reads every element in
     * order with getString.
     */
    private fun JSONObject.strings(key: String): List<String>? =
        optJSONArray(key)?.let { array: JSONArray -> List(array.length()) { array.getString(it) } }

    /**
     * Returns null for a missing or null key. A present value that getInt cannot turn into an int
     * throws JSONException.
     */
    private fun JSONObject.intOrNull(key: String): Int? = if (isNull(key)) null else getInt(key)
}
