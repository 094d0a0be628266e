package com.brimeno.aitutor

// The medium size of the streak widget: the week strip, the states and the countdown.
class StreakWidgetMediumProvider : StreakWidgetProvider()
