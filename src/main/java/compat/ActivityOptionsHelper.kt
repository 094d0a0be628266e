package compat

import android.app.ActivityOptions
import android.os.Build

// Lets a widget's PendingIntent start an activity from the background, as API 34 and 35 ask.
object ActivityOptionsHelper {
    @Suppress("DEPRECATION")
    fun applyApi34(options: ActivityOptions) {
        options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
    }

    @Suppress("DEPRECATION")
    fun applyApi35(options: ActivityOptions) {
        options.setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
    }
}
