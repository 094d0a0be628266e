package provider

import android.appwidget.AppWidgetProvider

// The base of the app's home-screen widget providers.
open class BaseWidgetProvider : AppWidgetProvider()
