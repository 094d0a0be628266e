package app.widget

// What one render of the widget shows, worked out by loadWidgetModel.
class WidgetUiModel(
    val rtl: Boolean,
    val status: StreakStatus,
    val streakCount: Int,
    val week: List<DayStatus>,
    val messages: StreakMessages,
    val mainText: String,
    val subText: String,
    val graceHours: Int,
    val nextMidnightMillis: Long,
    val remainingMillis: Long,
    val deadlineMillis: Long,
    val icon: Int,
    val ringIcon: Int,
    val ringAltIcon: Int,
    val badgeId: Int,
    val badgeAltId: Int
)
