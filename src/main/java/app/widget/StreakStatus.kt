package app.widget

// The streak status shown by the widget; key names it in the tap's deep link.
enum class StreakStatus(val key: String) {
    ZERO("zero"),
    COMPLETED("completed"),
    PRACTICE("practice"),
    ALMOST_LOST("almost_lost"),
    LOST("lost"),
    INACTIVE("inactive")
}

// One day of the 5-day week strip.
data class DayStatus(val label: String, val completed: Boolean)
