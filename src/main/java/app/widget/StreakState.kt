package app.widget

/**
 * The streak payload as the app wrote it. Dates are zero-padded yyyy-MM-dd strings and
 * weekdayLabels runs from Monday to Sunday.
 */
class StreakState(
    val rtl: Boolean,
    val completedDates: Set<String>,
    val lastCompletedDate: String?,
    val streakCount: Int,
    val graceHours: Int,
    val lostThresholdDays: Int,
    val messages: StreakMessages,
    val weekdayLabels: List<String>,
    val overrides: StreakOverrides?,
    val baseMillis: Long?
)

/**
 * The widget's texts. Templates take {n} for a count of days, {h} and {m} for hours and minutes.
 */
class StreakMessages(
    val oneDayLabel: String,
    val daysLabel: String,
    val lostTemplate: String,
    val zeroTitle: String,
    val timerTemplate: String,
    val completedMessages: List<String>,
    val practiceMessages: List<String>,
    val almostLostMessages: List<String>,
    val inactiveMessages: List<String>,
    val inactiveSubMessages: List<String>,
    val lostSubMessages: List<String>
) {
    fun labelFor(n: Int): String = (if (n == 1) oneDayLabel else daysLabel).replace("{n}", n.toString())
}

// Optional values that replace the deadline, the day number, the weekday and the mascot seed.
class StreakOverrides(
    val deadlineMinutes: Int?,
    val dayNumber: Int?,
    val weekday: Int?,
    val badgeSeed: Int?
)
