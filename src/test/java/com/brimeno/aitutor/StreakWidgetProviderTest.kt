/*
 * Robolectric checks of the streak home-screen widgets. Each test writes a JSON payload into the
 * streak preferences, then does one of two things: it builds the model directly through
 * StreakWidgetProvider.loadWidgetModel, or it lets the shadow AppWidgetManager create widgets and
 * deliver broadcasts so the providers render. Rendered texts are read back from ImageView content
 * descriptions, and the state panels from view visibility. Besides views, the tests inspect the
 * alarms queued on the shadow AlarmManager, the ids kept by PlacementJournal and the activity a
 * tap starts. The payload has to be stored before a widget is created or a broadcast is sent,
 * because rendering reads it at that moment.
 */
package com.brimeno.aitutor

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import app.widget.StreakStatus
import app.widget.StreakStore
import app.widget.WidgetUiModel
import com.google.android.gms.internal.play_billing.PlacementJournal
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class StreakWidgetProviderTest {
    /**
     * This application context is shared by the preferences, the widget manager and the alarm
     * service. Robolectric gives each test a fresh application, so stored payloads do not carry
     * over from one test to the next.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(context)
    /**
     * The shadow widget manager lets a test create a widget for a provider and layout, then get
     * back the inflated view the host would show.
     */
    private val host = shadowOf(manager)
    /**
     * Shadow of the alarm service, read to see which refresh alarm a provider queued.
     */
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))

    /**
     * Returns today's date shifted by offset days as a quoted ISO string, since LocalDate.toString
     * gives yyyy-MM-dd, ready to splice into a JSON payload; day(-1) is yesterday wrapped in
     * double quotes.
     */
    private fun day(offset: Long) = "\"" + LocalDate.now().plusDays(offset) + "\""

    /**
     * Writes the raw payload under the key the providers read. commit writes synchronously, so the
     * next render sees the new value. A null value removes the key, which gives the empty state.
     */
    private fun store(payload: String?) =
        StreakStore.preferences(context).edit().putString("streak_widget_payload", payload).commit()

    /**
     * Skips the views: it stores the payload and computes the model from the same preferences the
     * widget reads, so the status rules can be checked one payload at a time.
     */
    private fun model(payload: String?): WidgetUiModel {
        store(payload)
        return StreakWidgetProvider.loadWidgetModel(StreakStore.preferences(context))
    }

    /**
     * Sends an explicit broadcast to the given provider class, then idles the main looper. The
     * receiver runs on the main thread, so its redraw or scheduling is not visible until the
     * queued work has run.
     */
    private fun broadcast(action: String, provider: Class<*>, extras: Bundle = Bundle()) {
        context.sendBroadcast(Intent(action).setClass(context, provider).putExtras(extras))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The widget draws its texts into images, so the content description is the only readable copy
     * of a text. The !! fails the test if the layout lacks the id.
     */
    private fun text(view: View, id: Int) = view.findViewById<ImageView>(id)!!.contentDescription?.toString()

    private fun visibility(view: View, id: Int) = view.findViewById<View>(id)!!.visibility

    @Test
    fun updateRendersSmallAndMediumFromPayload() {
        // A seven-day streak completed today; creating each widget triggers the first update,
        // which renders this payload.
        store("""{"streakCount": 7, "lastCompletedDate": ${day(0)}, "completedDates": [${day(0)}]}""")
        val small = host.getViewFor(host.createWidget(StreakWidgetProvider::class.java, R.layout.android_widget))
        assertEquals("7", text(small, R.id.small_count_number))
        // Non-null drawables show that the count and the badge were actually drawn, not only
        // described.
        assertNotNull(small.findViewById<ImageView>(R.id.small_count_number)!!.drawable)
        assertNotNull(small.findViewById<ImageView>(R.id.badge_icon)!!.drawable)

        // With the same payload, the medium layout shows the home panel for a completed day and
        // hides the active panel.
        val medium = host.getViewFor(host.createWidget(StreakWidgetMediumProvider::class.java, R.layout.android_widget_medium))
        assertEquals(View.VISIBLE, visibility(medium, R.id.state_home))
        assertEquals(View.GONE, visibility(medium, R.id.state_active))
        assertEquals("7", text(medium, R.id.home_count_number))
    }

    @Test
    fun clockChangeAndResizeRenderAgain() {
        // With no payload at all, the medium widget falls back to the start prompt in its active
        // panel.
        store(null)
        val id = host.createWidget(StreakWidgetMediumProvider::class.java, R.layout.android_widget_medium)
        assertEquals("Start your streak today", text(host.getViewFor(id), R.id.active_sub_text))

        // The new payload only shows once the time-changed broadcast makes the provider render
        // again. Forty days is past the default 15-day lost threshold seen in the status test, so
        // the inactive panel shows with the day count.
        store("""{"streakCount": 3, "lastCompletedDate": ${day(-40)}}""")
        broadcast(Intent.ACTION_TIME_CHANGED, StreakWidgetMediumProvider::class.java)
        val view = host.getViewFor(id)
        assertEquals(View.VISIBLE, visibility(view, R.id.state_inactive))
        assertEquals("40 days without practice", text(view, R.id.inactive_message))

        // On resize the texts are drawn again for the new width, and the id is journalled.
        val options = Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 400) }
        // The options are set on the manager first, so the 400 dp minimum width is already stored
        // for this id when the provider renders; the broadcast carries the same bundle.
        manager.updateAppWidgetOptions(id, options)
        broadcast(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, StreakWidgetMediumProvider::class.java, Bundle().apply {
            putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            putBundle(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options)
        })
        val density = context.resources.displayMetrics.density
        // The message image is as wide as the minimum width less 138 dp, converted to pixels: at
        // density 2, (400 - 138) * 2 = 524 px.
        assertEquals(Math.round((400 - 138) * density), host.getViewFor(id).findViewById<ImageView>(R.id.inactive_message)!!.drawable.intrinsicWidth)
        // placedIds returns ids as strings, so the int id is converted before the lookup.
        assertTrue(PlacementJournal.placedIds(context, StreakWidgetMediumProvider::class.java).contains(id.toString()))
    }

    @Test
    fun statusRulesFollowTheLastCompletedDay() {
        // A missing payload, invalid JSON and an unparseable date all yield ZERO rather than an
        // error.
        assertEquals(StreakStatus.ZERO, model(null).status)
        assertEquals(StreakStatus.ZERO, model("{broken").status)
        assertEquals(StreakStatus.ZERO, model("""{"lastCompletedDate": "2026-xx-01"}""").status)
        // A last completion today gives COMPLETED. The weekday override 0 selects the _mon fire
        // icon, and both texts are built from the streak count of 5.
        val completed = model("""{"streakCount": 5, "lastCompletedDate": ${day(0)}, "overrides": {"dayNumber": 1, "weekday": 0}}""")
        assertEquals(StreakStatus.COMPLETED, completed.status)
        assertEquals(R.drawable.ic_streak_fire_mon, completed.icon)
        assertEquals("5 days streak", completed.mainText)
        assertEquals("Streak extended!", completed.subText)
        // A last completion date in the future also counts as completed.
        assertEquals(StreakStatus.COMPLETED, model("""{"lastCompletedDate": ${day(3)}}""").status)

        val now = System.currentTimeMillis()
        // One day since the last practice: the grace hours before the deadline decide.
        assertEquals(StreakStatus.PRACTICE, model("""{"lastCompletedDate": ${day(-1)}, "overrides": {"deadlineMinutes": 180}}""").status)
        // The deadline counts from baseMillis: 30 s ahead of now plus 90 minutes leaves just over
        // 90 minutes, which is inside the default grace window and gives ALMOST_LOST.
        val almost = model("""{"lastCompletedDate": ${day(-1)}, "baseMillis": ${now + 30_000}, "overrides": {"deadlineMinutes": 90}}""")
        assertEquals(StreakStatus.ALMOST_LOST, almost.status)
        assertEquals(R.drawable.ic_streak_fire_status_x3, almost.icon)
        // The same 90 minutes with graceHours 1 gives a window of only 60 minutes, so the status
        // falls back to PRACTICE.
        assertEquals(StreakStatus.PRACTICE, model("""{"lastCompletedDate": ${day(-1)}, "graceHours": 1, "overrides": {"deadlineMinutes": 90}}""").status)
        // A base two hours back with a 60-minute deadline puts the deadline an hour in the past,
        // so yesterday's streak is LOST.
        assertEquals(StreakStatus.LOST, model("""{"lastCompletedDate": ${day(-1)}, "baseMillis": ${now - 7_200_000}, "overrides": {"deadlineMinutes": 60}}""").status)

        // Past one day: lost up to the threshold, then inactive.
        val lost = model("""{"lastCompletedDate": ${day(-15)}, "messages": {"inactiveMessages": ["gone"], "inactiveSubMessages": ["again"]}}""")
        assertEquals(StreakStatus.LOST, lost.status)
        assertEquals("gone", lost.mainText)
        assertEquals("again", lost.subText)
        // Sixteen days passes the default threshold and becomes INACTIVE. Raising
        // lostThresholdDays to 16 keeps it LOST, so the threshold day itself still counts as lost.
        assertEquals(StreakStatus.INACTIVE, model("""{"lastCompletedDate": ${day(-16)}}""").status)
        assertEquals(StreakStatus.LOST, model("""{"lastCompletedDate": ${day(-16)}, "lostThresholdDays": 16}""").status)
    }

    @Test
    fun mediumShowsCompletedRunsAndCountdown() {
        val now = System.currentTimeMillis()
        // The last completion is yesterday, which selects the timer state, while completedDates
        // fills the five-day strip. baseMillis is 30 s ahead so the countdown still reads a full
        // 90 minutes despite the time the test spends before rendering.
        store("""{"lastCompletedDate": ${day(-1)}, "completedDates": [${day(-4)}, ${day(-2)}, ${day(-1)}, ${day(0)}],
            "baseMillis": ${now + 30_000}, "overrides": {"deadlineMinutes": 90}}""")
        val view = host.getViewFor(host.createWidget(StreakWidgetMediumProvider::class.java, R.layout.android_widget_medium))
        // T F T T T: a run of one from the first day and a run of three from the third.
        assertEquals(View.VISIBLE, visibility(view, R.id.bg_expand_1))
        assertEquals(View.VISIBLE, visibility(view, R.id.icon_visible_3))
        // The false second day hides its segment. The third day starts the run of three: its icon
        // shows but its expand background stays hidden.
        assertEquals(View.GONE, visibility(view, R.id.bg_segment_2))
        assertEquals(View.GONE, visibility(view, R.id.bg_expand_3))
        // Yesterday's completion with the deadline still ahead shows the timer panel. Just over 90
        // minutes is shown as whole hours and minutes, 1h 30m.
        assertEquals(View.VISIBLE, visibility(view, R.id.state_timer))
        assertEquals("1h 30m left", text(view, R.id.timer_text))
    }

    @Test
    fun refreshAlarmIsScheduledAndCancelled() {
        store("""{"lastCompletedDate": ${day(0)}, "graceHours": 2}""")
        // Epoch millis of the coming local midnight. For example, at 21:00 the grace start 22:00
        // is still ahead, so the alarm is due at 22:00:01; at 23:00 only midnight is ahead, giving
        // 00:00:01.
        val midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // The first boundary still ahead, grace start or midnight, plus one second.
        val expected = listOf(midnight - 7_200_000, midnight).first { it > System.currentTimeMillis() } + 1000
        // Without the exact-alarm permission the alarm is inexact; with it, exact.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        // Creating the widget runs the first update, which queues the refresh alarm.
        host.createWidget(StreakWidgetProvider::class.java, R.layout.android_widget)
        assertEquals(expected, alarms.peekNextScheduledAlarm()!!.triggerAtMs)
        // Allowing exact alarms and clearing the queue show that the timezone broadcast schedules
        // the alarm again by itself, for the same moment.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        alarms.scheduledAlarms.clear()
        broadcast(Intent.ACTION_TIMEZONE_CHANGED, StreakWidgetProvider::class.java)
        assertEquals(expected, alarms.peekNextScheduledAlarm()!!.triggerAtMs)

        // Disabling the provider cancels the refresh alarm, leaving none queued.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, StreakWidgetProvider::class.java)
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun placementJournalFollowsEnableDeleteAndDisable() {
        val provider = StreakWidgetProvider::class.java
        // Two widgets are placed before the journal is touched.
        val first = host.createWidget(provider, R.layout.android_widget)
        val second = host.createWidget(provider, R.layout.android_widget)
        // Seeds a stamp of 1 and ids under a key other than this provider's, so the last check can
        // show that both are replaced.
        PlacementJournal.preferences(context).edit().putLong("install_stamp", 1L).putStringSet("placed_ids_other", setOf("9")).commit()
        // Enabling records each id currently placed for this provider, so both ids appear.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, provider)
        assertEquals(setOf("$first", "$second"), PlacementJournal.placedIds(context, provider))

        // Deleting one widget drops only its id.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, provider, Bundle().apply {
            putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, first)
        })
        assertEquals(setOf("$second"), PlacementJournal.placedIds(context, provider))

        // A changed install stamp wipes the whole journal and stores the new stamp.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, provider)
        // The package's first install time as the package manager reports it, which the journal
        // keeps as its stamp.
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        assertEquals(installed, PlacementJournal.preferences(context).getLong("install_stamp", -1L))
        assertEquals(setOf("install_stamp"), PlacementJournal.preferences(context).all.keys)
    }

    @Test
    fun tapOpensMainActivityWithDeepLink() {
        // Completed today, so the deep link's state parameter reads completed.
        store("""{"lastCompletedDate": ${day(0)}}""")
        val view = host.getViewFor(host.createWidget(StreakWidgetMediumProvider::class.java, R.layout.android_widget_medium))
        // Clicking the root layout fires the widget's click action, and Robolectric records the
        // activity it starts.
        view.findViewById<View>(R.id.widget_layout)!!.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The link carries the status in lowercase and the widget size, here medium.
        assertEquals("exampleapp://widget?homeWidget&state=completed&size=medium", started.dataString)
    }
}
