/*
 * Renders both widget sizes from a payload file to PNG images for inspection. Each widget is
 * created through the shadow widget manager, measured and laid out at its declared dp size, drawn
 * into a bitmap and saved, then its visible texts are printed. The final line prints the status
 * the model computes from the same preferences.
 */
package com.brimeno.aitutor

import android.appwidget.AppWidgetManager
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.widget.StreakStore
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start in its host: places a small and a medium widget, stores the payload file given
 * by -Dpayload, sends the update and writes each widget as the launcher shows it to target/.
 * Run with: mvn -B test -Dtest=WidgetHost -Dpayload=examples/payload.json
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetHost {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Without the -Dpayload property, the example payload in the working directory is used; a
        // missing file throws and fails the run.
        val payload = File(System.getProperty("payload") ?: "examples/payload.json").readText()
        // Committed before any widget is created, because creation triggers the first update,
        // which reads this value.
        StreakStore.preferences(context).edit().putString("streak_widget_payload", payload).commit()
        val host = shadowOf(AppWidgetManager.getInstance(context))
        val sizes = listOf(
            Triple("small", StreakWidgetProvider::class.java, R.layout.android_widget),
            Triple("medium", StreakWidgetMediumProvider::class.java, R.layout.android_widget_medium)
        )
        for ((size, provider, layout) in sizes) {
            val view = host.getViewFor(host.createWidget(provider, layout))
            val density = context.resources.displayMetrics.density
            // The sizes given in res/xml/streak_widget_info.xml and streak_widget_medium_info.xml.
            val (widthDp, heightDp) = if (size == "medium") 250 to 180 else 110 to 110
            // EXACTLY specs force the dp size converted to pixels; for example, 110 dp at density
            // 2 gives 220 px.
            view.measure(
                View.MeasureSpec.makeMeasureSpec((widthDp * density).toInt(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((heightDp * density).toInt(), View.MeasureSpec.EXACTLY)
            )
            // Layout copies the measured size into width and height. Without this step both stay
            // 0, and createBitmap throws on a zero size.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(android.graphics.Canvas(bitmap))
            val file = File("target/widget-$size.png")
            // PNG is lossless, so the quality value has no effect; use closes the stream even if
            // compress throws.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("$size widget: $file")
            printShownTexts(view)
        }
        println("status: " + StreakWidgetProvider.loadWidgetModel(StreakStore.preferences(context)).status)
    }

    /**
     * Walks the view tree depth-first and skips any view that is not VISIBLE, together with all of
     * its children. It prints each ImageView's content description, because the widget's texts
     * live there.
     */
    private fun printShownTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is ImageView && view.contentDescription != null) println("  " + view.contentDescription)
        if (view is ViewGroup) for (i in 0 until view.childCount) printShownTexts(view.getChildAt(i))
    }
}
