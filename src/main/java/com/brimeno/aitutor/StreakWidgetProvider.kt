/*
 * Turns a stored streak payload into a widget model and draws it into a small or medium
 * home-screen widget. loadWidgetModel reads the JSON from preferences, derives the streak status,
 * texts, five-day strip and drawables, and returns a WidgetUiModel. updateWidgetViews consumes
 * that model, rasterises text with renderStyledText and pushes RemoteViews. scheduleNextUpdate
 * then sets an alarm for the next status boundary; that alarm sends the update broadcast back to
 * onUpdate, which repeats the cycle. Placement bookkeeping through PlacementJournal runs alongside
 * in the lifecycle callbacks.
 */
package com.brimeno.aitutor

import app.widget.DayStatus
import app.widget.StreakState
import app.widget.StreakStatus
import app.widget.StreakStore
import app.widget.WidgetStyle
import app.widget.WidgetUiModel

import compat.ActivityOptionsHelper

import provider.BaseWidgetProvider

import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.internal.play_billing.PlacementJournal

import kotlin.math.roundToInt

import org.json.JSONObject

import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * Open base for both widget sizes; behaviour forks on whether the instance is a
 * StreakWidgetMediumProvider, which selects the layout, fallback width, badge set and alarm
 * request code.
 */
open class StreakWidgetProvider : BaseWidgetProvider() {

    /**
     * Shared, stateless resources and pure helpers, so a model built once can be rendered for
     * every widget id.
     */
    companion object {
        /**
         * Text styles passed to renderStyledText, which reads their maxSp, minSp, stepSp,
         * maxLines, shadow, font, colour, centering and padding settings.
         */
        val bigCountStyle = WidgetStyle(24f, 13f, R.font.amiriquran_regular, 0xFFFFFFFF.toInt(), 0x1E8)
        val countStyle = WidgetStyle(16f, 10f, R.font.amiriquran_regular_alt, 0xB3FFFFFF.toInt(), 0x1E8)
        val bigMessageStyle = WidgetStyle(32f, 20f, R.font.amiriquran_regular_21, 0xFFFFFFFF.toInt(), 0x168)
        val messageStyle = WidgetStyle(24f, 16f, R.font.amiriquran_regular_21, 0xFFFFFFFF.toInt(), 0x1A8)
        val completedCountStyle = WidgetStyle(96f, 40f, R.font.amiriquran_regular, 0xFFFFFFFF.toInt(), 0xE0)
        val completedLabelStyle = WidgetStyle(20f, 10f, R.font.amiriquran_regular, 0xFFFFFFFF.toInt(), 0x1E8)
        val smallCountStyle = WidgetStyle(28f, 0f, R.font.amiriquran_regular_21, 0xFFFFFFFF.toInt(), 0x1EC)
        val dayLabelStyle = WidgetStyle(14f, 9f, R.font.amiriquran_regular_alt, 0xB3FFFFFF.toInt(), 0x188)
        val dayLabelSmallStyle = WidgetStyle(12f, 0f, R.font.amiriquran_regular_21, 0x80FFFFFF.toInt(), 0x1AC)
        val timerStyle = WidgetStyle(14f, 0f, R.font.amiriquran_regular_bold_1, 0xFFFFFFFF.toInt(), 0x1EC)

        /**
         * Monday-first, matching weekdayIdx, where (DAY_OF_WEEK + 5) % 7 maps Calendar.MONDAY (2)
         * to 0 and Calendar.SUNDAY (1) to 6.
         */
        val weekdayIcons = intArrayOf(
            R.drawable.ic_streak_fire_mon,
            R.drawable.ic_streak_fire_tue,
            R.drawable.ic_streak_fire_wed,
            R.drawable.ic_streak_fire_thu,
            R.drawable.ic_streak_fire_fri,
            R.drawable.ic_streak_fire_sat,
            R.drawable.ic_streak_fire_sun
        )

        /**
         * Two alternates for the LOST background, chosen by day parity in loadWidgetModel.
         */
        val statusIcons = intArrayOf(
            R.drawable.ic_streak_fire_status_x1,
            R.drawable.ic_streak_fire_status_x2
        )

        /**
         * Each mascot list has a medium variant and an _alt variant used by the small widget;
         * getBadgeResource wraps the seed with mod, so lists may have different lengths.
         */
        val completedBadgeIds = intArrayOf(
            R.drawable.mascot_streak_completed_1,
            R.drawable.mascot_streak_completed_2,
            R.drawable.mascot_streak_completed_3
        )

        val completedBadgeAltIds = intArrayOf(
            R.drawable.mascot_streak_completed_1_alt,
            R.drawable.mascot_streak_completed_2_alt,
            R.drawable.mascot_streak_completed_3_alt
        )

        val practiceBadgeIds = intArrayOf(
            R.drawable.mascot_streak_practice_1,
            R.drawable.mascot_streak_practice_2,
            R.drawable.mascot_streak_practice_3
        )

        val practiceBadgeAltIds = intArrayOf(
            R.drawable.mascot_streak_practice_1_alt,
            R.drawable.mascot_streak_practice_2_alt,
            R.drawable.mascot_streak_practice_3_alt
        )

        val almostLostBadgeIds = intArrayOf(
            R.drawable.mascot_streak_alost_1,
            R.drawable.mascot_streak_alost_2
        )

        val almostLostBadgeAltIds = intArrayOf(
            R.drawable.mascot_streak_alost_1_alt,
            R.drawable.mascot_streak_alost_2_alt
        )

        val inactiveBadgeIds = intArrayOf(
            R.drawable.mascot_streak_inactive_1,
            R.drawable.mascot_streak_inactive_2
        )

        val inactiveBadgeAltIds = intArrayOf(
            R.drawable.mascot_streak_inactive_1_alt,
            R.drawable.mascot_streak_inactive_2_alt
        )

        val lostBadgeIds = intArrayOf(
            R.drawable.mascot_streak_lost_1
        )

        val lostBadgeAltIds = intArrayOf(
            R.drawable.mascot_streak_lost_2
        )

        // Indexed by [first day of a completed run][run length]; 0 where no view exists.
        val dayVisibilityIds = arrayOf(
            intArrayOf(0, R.id.bg_expand_1, R.id.bg_span_1, R.id.icon_visible_1, R.id.bg_segment_1, R.id.bg_segment_2),
            intArrayOf(0, R.id.bg_expand_2, R.id.bg_span_2, R.id.icon_visible_2, R.id.bg_segment_3, 0),
            intArrayOf(0, R.id.bg_expand_3, R.id.bg_span_3, R.id.icon_visible_3, 0, 0),
            intArrayOf(0, R.id.bg_expand_4, R.id.bg_span_4, 0, 0, 0),
            intArrayOf(0, R.id.bg_expand_5, 0, 0, 0, 0)
        )

        /**
         * Converts a Gregorian date to a day count in which consecutive days differ by exactly 1,
         * so subtracting two results gives days between them across month and year ends. January
         * and February (a = 1) become months 10 and 11 of the previous year, so a leap day falls
         * at the end of the shifted year. For month 3, a = 0 and m = 0. For month 4, m = 1 and
         * (153 * 1 + 2) / 5 = 31, which puts April 31 days after March.
         */
        fun julianDayNumber(year: Int, month: Int, day: Int): Int {
            val a = (14 - month) / 12
            val y = year + 4800 - a
            val m = month + 12 * a - 3
            return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045
        }

        /**
         * Builds one immutable model per refresh; all widget ids rendered in that pass share it.
         */
        fun loadWidgetModel(prefs: SharedPreferences): WidgetUiModel {
            val fallbackLabels = StreakStore.defaultWeekdayLabels
            val defaultMessages = StreakStore.defaultMessages

            // A missing, blank or unparsable payload falls back to the same default state, which
            // has no last completed date and so yields status ZERO.
            val payloadStr = prefs.getString("streak_widget_payload", null)
            val state = if (payloadStr.isNullOrBlank()) {
                StreakState(false, emptySet(), null, 0, 2, 15, defaultMessages, fallbackLabels, null, null)
            } else {
                try {
                    StreakStore.parse(JSONObject(payloadStr))
                } catch (e: Exception) {
                    StreakState(false, emptySet(), null, 0, 2, 15, defaultMessages, fallbackLabels, null, null)
                }
            }

            val streakCount = state.streakCount
            val messages = state.messages
            val completedDates = state.completedDates
            // Local midnight of the current day; it is the base for the day number, the weekday
            // and the five-day strip.
            val cal = GregorianCalendar(TimeZone.getDefault(), Locale.US).apply {
                set(java.util.Calendar.HOUR_OF_DAY, 0)
                set(java.util.Calendar.MINUTE, 0)
                set(java.util.Calendar.SECOND, 0)
                set(java.util.Calendar.MILLISECOND, 0)
            }
            // Cloned so that cal stays at today's midnight for the later reads.
            val nextMidnightMillis = (cal.clone() as java.util.Calendar).run {
                add(java.util.Calendar.DAY_OF_YEAR, 1)
                timeInMillis
            }

            // Optional overrides carried in the payload.
            val overrides = state.overrides
            val nowMillis = System.currentTimeMillis()
            // With an override, the deadline is baseMillis, or now if that is absent, plus the
            // override minutes; 90 minutes adds 5,400,000 ms. Without one, the deadline is the
            // next local midnight, so remainingMillis stays positive.
            val deadlineMillis = if (overrides?.deadlineMinutes != null) {
                (state.baseMillis ?: nowMillis) + overrides.deadlineMinutes.toLong() * 60_000L
            } else {
                nextMidnightMillis
            }
            val remainingMillis = deadlineMillis - nowMillis

            val realToday = julianDayNumber(
                cal.get(java.util.Calendar.YEAR),
                cal.get(java.util.Calendar.MONTH) + 1,
                cal.get(java.util.Calendar.DAY_OF_MONTH)
            )
            // The override day number only affects message rotation; daysSinceLast below still
            // uses realToday.
            val today = overrides?.dayNumber ?: realToday
            // Capped at 6 so it stays inside weekdayIcons; a negative override is not clamped.
            val simDayIndex = overrides?.weekday?.coerceAtMost(6)
            val weekdayIdx = simDayIndex ?: ((cal.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7)

            val lastCompletedDate = state.lastCompletedDate
            // Expects year-month-day split on dashes; any other shape, or a non-numeric part,
            // leaves this null, which is treated like having no completion.
            val daysSinceLast = lastCompletedDate?.let { d ->
                val parts = d.split("-")
                if (parts.size == 3) {
                    val y = parts[0].toIntOrNull()
                    val m = parts[1].toIntOrNull()
                    val day = parts[2].toIntOrNull()
                    if (y != null && m != null && day != null) {
                        realToday - julianDayNumber(y, m, day)
                    } else null
                } else null
            }

            val status: StreakStatus
            val displayStreak: Int
            val alostDays: Int
            // Checked in this order: none, done today or in the future, one day missed with the
            // override deadline passed, one day missed, within lostThresholdDays, otherwise
            // inactive. Only INACTIVE keeps a day count for its message.
            if (daysSinceLast == null) {
                status = StreakStatus.ZERO
                displayStreak = 0
                alostDays = 0
            } else if (daysSinceLast <= 0) {
                status = StreakStatus.COMPLETED
                displayStreak = streakCount
                alostDays = 0
            } else if (daysSinceLast == 1 && overrides?.deadlineMinutes != null && remainingMillis <= 0) {
                // The overridden deadline has already passed.
                status = StreakStatus.LOST
                displayStreak = 0
                alostDays = 0
            } else if (daysSinceLast == 1) {
                // Within the grace hours before the deadline the streak is almost lost.
                val graceMillis = state.graceHours * 3_600_000L
                status = if (remainingMillis <= graceMillis) {
                    StreakStatus.ALMOST_LOST
                } else {
                    StreakStatus.PRACTICE
                }
                displayStreak = streakCount
                alostDays = 0
            } else if (daysSinceLast <= state.lostThresholdDays) {
                status = StreakStatus.LOST
                displayStreak = 0
                alostDays = 0
            } else {
                status = StreakStatus.INACTIVE
                displayStreak = 0
                alostDays = daysSinceLast
            }

            // The INACTIVE headline fills {n} with the days since the last completion, for example
            // 20 days gives "20" in place of {n}.
            val mainText = when (status) {
                StreakStatus.COMPLETED -> messages.labelFor(displayStreak)
                StreakStatus.PRACTICE -> messages.labelFor(displayStreak)
                StreakStatus.ZERO -> messages.labelFor(0)
                StreakStatus.ALMOST_LOST -> messages.labelFor(displayStreak)
                StreakStatus.INACTIVE -> messages.lostTemplate.replace("{n}", alostDays.toString())
                StreakStatus.LOST -> pickMessage(today, messages.inactiveMessages)
            }

            // Rotating lists are indexed by the day number, so a text stays the same for the whole
            // day and changes at midnight or when the override changes.
            val subText = when (status) {
                StreakStatus.COMPLETED -> pickMessage(today, messages.completedMessages)
                StreakStatus.PRACTICE -> pickMessage(today, messages.practiceMessages)
                StreakStatus.ZERO -> messages.zeroTitle
                StreakStatus.ALMOST_LOST -> pickMessage(today, messages.almostLostMessages)
                StreakStatus.INACTIVE -> pickMessage(today, messages.lostSubMessages)
                StreakStatus.LOST -> pickMessage(today, messages.inactiveSubMessages)
            }

            // Oldest first: i = 0 is four days ago and i = 4 is today, matching label_day_1 to
            // label_day_5 in the medium layout.
            val week = ArrayList<DayStatus>(5)
            for (i in 0 until 5) {
                val dc = cal.clone() as java.util.Calendar
                dc.add(java.util.Calendar.DAY_OF_YEAR, -(4 - i))
                val dayLabel = state.weekdayLabels[(dc.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7]
                // Formatted with Locale.US and zero padding so it matches the stored completed
                // dates, for example month 3 day 7 gives "03" and "07".
                val dateStr = String.format(Locale.US, "%04d-%02d-%02d", dc.get(java.util.Calendar.YEAR), dc.get(java.util.Calendar.MONTH) + 1, dc.get(java.util.Calendar.DAY_OF_MONTH))
                val isDone = completedDates.contains(dateStr)
                week.add(DayStatus(dayLabel, isDone))
            }

            val icon = when (status) {
                StreakStatus.LOST -> {
                    // Even day numbers pick statusIcons[0] and odd ones statusIcons[1], so the
                    // LOST background alternates daily.
                    val alternatingDay = overrides?.weekday ?: realToday
                    val isEven = (alternatingDay % 2 == 0)
                    val statusIdx = if (isEven) 0 else 1
                    statusIcons[statusIdx]
                }
                StreakStatus.ALMOST_LOST -> R.drawable.ic_streak_fire_status_x3
                StreakStatus.INACTIVE -> R.drawable.ic_streak_fire_lost
                else -> weekdayIcons[weekdayIdx]
            }

            // Seed for the mascot pick: the override if present, else the day number (halved when LOST).
            val spreadSeed = overrides?.badgeSeed ?: if (status == StreakStatus.LOST) realToday / 2 else realToday
            // ALMOST_LOST and LOST share the alost ring art; every other status uses the inactive
            // ring.
            val isAlostGroup = status == StreakStatus.ALMOST_LOST || status == StreakStatus.LOST
            val ringMediumIcon = if (isAlostGroup) R.drawable.ic_streak_alost_ring_dark_alt else R.drawable.ic_streak_inactive_ring_dark_alt
            val ringSmallIcon = if (isAlostGroup) R.drawable.ic_streak_alost_ring_dark else R.drawable.ic_streak_inactive_ring_dark
            // true selects the medium list and false the _alt list used by the small widget.
            val badgeRes = getBadgeResource(status, spreadSeed, true)
            val badgeAltRes = getBadgeResource(status, spreadSeed, false)

            return WidgetUiModel(
                rtl = state.rtl,
                status = status,
                streakCount = displayStreak,
                week = week,
                messages = messages,
                mainText = mainText,
                subText = subText,
                graceHours = state.graceHours,
                nextMidnightMillis = nextMidnightMillis,
                remainingMillis = remainingMillis,
                deadlineMillis = deadlineMillis,
                icon = icon,
                ringIcon = ringMediumIcon,
                ringAltIcon = ringSmallIcon,
                badgeId = badgeRes,
                badgeAltId = badgeAltRes
            )
        }

        /**
         * Maps each status to its mascot list and wraps the seed with mod, which stays
         * non-negative for negative seeds, so any Int is a valid index. PRACTICE and ZERO share
         * one list.
         */
        fun getBadgeResource(status: StreakStatus, index: Int, isMedium: Boolean): Int {
            val list = when (status) {
                StreakStatus.COMPLETED -> if (isMedium) completedBadgeIds else completedBadgeAltIds
                StreakStatus.PRACTICE, StreakStatus.ZERO -> if (isMedium) practiceBadgeIds else practiceBadgeAltIds
                StreakStatus.ALMOST_LOST -> if (isMedium) almostLostBadgeIds else almostLostBadgeAltIds
                StreakStatus.LOST -> if (isMedium) inactiveBadgeIds else inactiveBadgeAltIds
                StreakStatus.INACTIVE -> if (isMedium) lostBadgeIds else lostBadgeAltIds
            }
            return list[index.mod(list.size)]
        }

        /**
         * Returns an empty string for an empty list, which renderStyledText treats as "set
         * description only". Otherwise mod keeps the index in range, for example today = 10 with 3
         * messages picks index 1.
         */
        fun pickMessage(today: Int, messages: List<String>): String {
            if (messages.isEmpty()) return ""
            return messages[today.mod(messages.size)]
        }

        // Renders text into a bitmap with the style's font, shrinking from maxSp towards minSp
        // until it fits the style's line limit.
        fun renderStyledText(
            views: RemoteViews,
            viewId: Int,
            context: Context,
            text: String,
            style: WidgetStyle,
            widthDp: Float,
            rtl: Boolean
        ) {
            // Leaves any bitmap from an earlier update in place and only updates the accessibility
            // text.
            if (text.isEmpty()) {
                views.setContentDescription(viewId, text)
                return
            }
            val density = context.resources.displayMetrics.density
            // The shadow radius is also used as padding on every side, so the glow is not cut off
            // at the bitmap edge.
            val shadowRadius = (style.shadowDp * density).roundToInt()
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
                color = style.color
                // A font that fails to load, or loads as null, falls back to the default bold
                // face.
                typeface = try {
                    ResourcesCompat.getFont(context, style.fontRes)
                } catch (e: Exception) {
                    null
                } ?: Typeface.DEFAULT_BOLD
                if (shadowRadius > 0) {
                    setShadowLayer(shadowRadius.toFloat(), 0f, 0f, 0x1A000000)
                }
            }
            val maxLines = style.maxLines
            var sp = style.maxSp
            // A positive widthDp fixes the bitmap width; otherwise it is measured from the text.
            val width = if (widthDp > 0f) {
                (widthDp * density).roundToInt()
            } else {
                // The measured width is at maxSp, the largest size, so the text fits on one line
                // at the starting size; one extra pixel covers rounding.
                paint.textSize = sp * density
                shadowRadius * 2 + paint.measureText(text).roundToInt() + 1
            }
            // Can be zero or negative when a caller's widthDp minus its offset is too small; then
            // no bitmap is drawn.
            val textWidth = width - shadowRadius * 2

            var bitmap: Bitmap? = null
            if (textWidth > 0) {
                // Steps down by stepSp until the wrapped line count is within maxLines, stopping
                // at minSp. The trial layouts skip alignment and direction because only the line
                // count matters here.
                while (sp > style.minSp) {
                    paint.textSize = sp * density
                    val lineCount = StaticLayout.Builder.obtain(text, 0, text.length, paint, textWidth)
                        .setIncludePad(false)
                        .build()
                        .lineCount
                    if (lineCount <= maxLines) break
                    sp = maxOf(style.minSp, sp - style.stepSp)
                }

                paint.textSize = sp * density
                // Text still too long at minSp is cut to maxLines and ends with an ellipsis.
                val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, textWidth)
                    .setTextDirection(if (rtl) TextDirectionHeuristics.RTL else TextDirectionHeuristics.FIRSTSTRONG_LTR)
                    .setAlignment(if (style.centered) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL)
                    .setIncludePad(style.includePad)
                    .setMaxLines(maxLines)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .build()

                // Height follows the laid-out text, so the view sizes the image by its own scaling
                // rules.
                bitmap = Bitmap.createBitmap(width, layout.height + shadowRadius * 2, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.translate(shadowRadius.toFloat(), shadowRadius.toFloat())
                layout.draw(canvas)
            }

            bitmap?.let { views.setImageViewBitmap(viewId, it) }
            views.setContentDescription(viewId, text)
        }
    }

    /**
     * Explicit broadcast to this provider class carrying all of its current ids. The same request
     * code and intent give an equal PendingIntent, so a new alarm replaces the previous one and
     * onDisabled can cancel it. FLAG_UPDATE_CURRENT refreshes the id list in the extras.
     */
    fun buildUpdateIntent(context: Context): PendingIntent {
        val provider = javaClass
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, provider))
        val updateIntent = Intent(context, provider).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        }
        // Separate request codes keep the medium and small alarms apart.
        val requestCode = if (this is StreakWidgetMediumProvider) 8023 else 8021

        return PendingIntent.getBroadcast(
            context,
            requestCode,
            updateIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // The update broadcast, on placement and when the refresh alarm fires, renders every given id.
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Also reached when the alarm from scheduleNextUpdate fires, since that sends the update
        // action to this class.
        val model = loadWidgetModel(StreakStore.preferences(context))
        for (appWidgetId in appWidgetIds) {
            updateWidgetViews(context, appWidgetManager, appWidgetId, model)
        }
        scheduleNextUpdate(context, model)
    }

    /**
     * Resizing changes the minimum width that updateWidgetViews reads, so the widget is redrawn
     * with freshly wrapped text.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // Each call records the placement through PlacementJournal before the redraw.
        PlacementJournal.recordPlacement(context, javaClass, appWidgetId)
        val model = loadWidgetModel(StreakStore.preferences(context))
        updateWidgetViews(context, appWidgetManager, appWidgetId, model)
        scheduleNextUpdate(context, model)
    }

    // Drop the removed widget ids from this provider's placement journal.
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        val provider = javaClass
        // The set is edited in place and written back under this provider's key only when an id
        // was removed.
        val existing = PlacementJournal.placedIds(context, provider)
        val removed = appWidgetIds.map { it.toString() }.toSet()
        if (existing.removeAll(removed)) {
            PlacementJournal.preferences(context).edit().putStringSet("placed_ids_" + provider.name, existing).apply()
        }
    }

    /**
     * Records every id this provider already has as placed.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)

        val appWidgetManager = AppWidgetManager.getInstance(context)
        if (appWidgetManager != null) {
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, javaClass))
            for (id in appWidgetIds) {
                PlacementJournal.recordPlacement(context, javaClass, id)
            }
        }
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)

        // Wipe the placement journal when the install time no longer matches its stamp.
        val installStamp = try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
        val journal = context.getSharedPreferences("streak_widget_placement", Context.MODE_PRIVATE)
        if (journal.getLong("install_stamp", 0L) != installStamp) {
            journal.edit().clear().putLong("install_stamp", installStamp).apply()
        }

        // Reset this provider's own journal entry.
        journal.edit().remove("placed_ids_" + javaClass.name).apply()

        // Last widget of this size removed: stop the next-event alarm.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // Built from the same class and request code as in scheduleNextUpdate, so it matches the
        // pending alarm.
        alarmManager.cancel(buildUpdateIntent(context))
    }

    /**
     * super handles the standard widget actions first; this method only adds a full refresh for
     * clock, timezone, date and boot events, because the deadline, midnight and day numbers depend
     * on the wall clock.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        when (intent.action) {
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_BOOT_COMPLETED -> Unit
            else -> return
        }

        val appWidgetManager = AppWidgetManager.getInstance(context) ?: return
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, javaClass))
        // Nothing to draw or schedule when no widget of this class is placed.
        if (appWidgetIds.isEmpty()) return

        val model = loadWidgetModel(StreakStore.preferences(context))
        for (appWidgetId in appWidgetIds) {
            updateWidgetViews(context, appWidgetManager, appWidgetId, model)
        }
        scheduleNextUpdate(context, model)
    }

    /**
     * Builds a full RemoteViews for one id from the shared model. The fixed dp offsets subtracted
     * from widthDp below leave room for the mascot and padding, for example 250 - 181 = 69 dp for
     * the completed count.
     */
    fun updateWidgetViews(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        model: WidgetUiModel
    ) {
        val streakCount = model.streakCount
        val icon = model.icon
        val isRtl = model.rtl
        val layoutDir = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR

        val status = model.status
        val isMedium = this is StreakWidgetMediumProvider

        // Width from the widget's options, with a per-size fallback.
        val widthDp: Float = try {
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            val minWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0) ?: 0
            if (minWidth > 0) {
                minWidth.toFloat()
            } else {
                if (isMedium) 250f else 110f
            }
        } catch (e: Exception) {
            if (isMedium) 250f else 110f
        }

        val layoutId = if (isMedium) {
            R.layout.android_widget_medium
        } else {
            R.layout.android_widget
        }
        val views = RemoteViews(context.packageName, layoutId)
        views.setInt(R.id.widget_layout, "setLayoutDirection", layoutDir)
        if (isMedium) {
            val ringMediumIcon = model.ringIcon
            val days = model.week

            // Set background custom drawable
            views.setInt(R.id.widget_layout, "setBackgroundResource", icon)

            val badgeRes = model.badgeId
            views.setImageViewResource(R.id.badge_icon, badgeRes)

            // COMPLETED uses its own home panel with a separate badge view; every other status
            // uses badge_icon.
            if (status == StreakStatus.COMPLETED) {
                // Completed state layout
                views.setViewVisibility(R.id.state_home, View.VISIBLE)
                views.setViewVisibility(R.id.state_active, View.GONE)
                views.setViewVisibility(R.id.state_inactive, View.GONE)
                views.setViewVisibility(R.id.state_timer, View.GONE)
                views.setViewVisibility(R.id.badge_icon, View.GONE)
                views.setViewVisibility(R.id.badge_icon_home, View.VISIBLE)
                views.setImageViewResource(R.id.badge_icon_home, badgeRes)
                views.setImageViewResource(R.id.home_expand_ring, ringMediumIcon)

                // Render streak count number bitmap in home mode
                renderStyledText(views, R.id.home_count_number, context, streakCount.toString(), completedCountStyle, widthDp - 181f, model.rtl)
                renderStyledText(views, R.id.home_count_label, context, model.subText, completedLabelStyle, widthDp - 179f, model.rtl)
            } else {
                views.setViewVisibility(R.id.state_home, View.GONE)
                views.setViewVisibility(R.id.badge_icon, View.VISIBLE)
                views.setViewVisibility(R.id.badge_icon_home, View.GONE)

                if (status == StreakStatus.INACTIVE) {
                    // INACTIVE MODE LAYOUT
                    views.setViewVisibility(R.id.state_active, View.GONE)
                    views.setViewVisibility(R.id.state_inactive, View.VISIBLE)
                    views.setViewVisibility(R.id.state_timer, View.GONE)

                    renderStyledText(views, R.id.inactive_message, context, model.mainText, bigMessageStyle, widthDp - 138f, model.rtl)
                    renderStyledText(views, R.id.inactive_sub_message, context, model.subText, countStyle, widthDp - 138f, model.rtl)
                } else {
                    views.setViewVisibility(R.id.state_active, View.VISIBLE)
                    views.setViewVisibility(R.id.state_inactive, View.GONE)

                    views.setImageViewResource(R.id.active_expand_ring, ringMediumIcon)
                    renderStyledText(views, R.id.active_main_text, context, model.mainText, bigCountStyle, widthDp - 147f, model.rtl)
                    renderStyledText(views, R.id.active_sub_text, context, model.subText, countStyle, widthDp - 147f, model.rtl)

                    val dayLabelIds = intArrayOf(
                        R.id.label_day_1, R.id.label_day_2, R.id.label_day_3, R.id.label_day_4, R.id.label_day_5
                    )
                    val dayIconIds = intArrayOf(
                        R.id.icon_day_1, R.id.icon_day_2, R.id.icon_day_3, R.id.icon_day_4, R.id.icon_day_5
                    )
                    // days has exactly five entries from loadWidgetModel, which matches these five
                    // id pairs.
                    for (j in 0 until 5) {
                        renderStyledText(views, dayLabelIds[j], context, days[j].label, dayLabelSmallStyle, 24f, model.rtl)
                        views.setImageViewResource(
                            dayIconIds[j],
                            if (days[j].completed) R.drawable.ic_streak_fire_complete else R.drawable.ic_streak_fire_missed
                        )
                    }

                    // Every run highlight is hidden first, so only the runs of the current week
                    // are shown, whatever the layout's default visibility is.
                    for (row in dayVisibilityIds) {
                        for (viewId in row) {
                            if (viewId != 0) views.setViewVisibility(viewId, View.GONE)
                        }
                    }

                    // Walks the strip in maximal runs of completed days and shows the one view for
                    // each run's start and length. For completed days done, done, missed, done,
                    // done this shows dayVisibilityIds[0][2] and dayVisibilityIds[3][2]. A run
                    // starting at k has length at most 5 - k, so the index stays inside the table,
                    // and zero entries are skipped.
                    var k = 0
                    while (k < 5) {
                        if (days[k].completed) {
                            var endIdx = k + 1
                            while (endIdx < 5 && days[endIdx].completed) {
                                endIdx++
                            }
                            val runLen = endIdx - k
                            val visibleId = dayVisibilityIds[k][runLen]
                            if (visibleId != 0) views.setViewVisibility(visibleId, View.VISIBLE)
                            k = endIdx
                        } else {
                            k++
                        }
                    }

                    if (status == StreakStatus.ALMOST_LOST) {
                        views.setViewVisibility(R.id.state_timer, View.VISIBLE)
                        val remaining = model.remainingMillis
                        // Clamped at zero once the deadline has passed. For example 5,400,000 ms
                        // is 90 minutes, which renders as 1 in place of {h} and 30 in place of
                        // {m}.
                        val totalMinutes = (remaining / 60_000L).coerceAtLeast(0)
                        val hours = totalMinutes / 60
                        val minutes = totalMinutes % 60
                        val timerText = model.messages.timerTemplate.replace("{h}", hours.toString()).replace("{m}", minutes.toString())
                        // Width 0 makes renderStyledText size the bitmap to the text.
                        renderStyledText(views, R.id.timer_text, context, timerText, timerStyle, 0f, model.rtl)
                    } else {
                        views.setViewVisibility(R.id.state_timer, View.GONE)
                    }
                }
            }
        } else {
            views.setInt(R.id.widget_layout, "setBackgroundResource", icon)

            // The small widget uses the _alt mascot and the small ring from the model.
            views.setImageViewResource(R.id.badge_icon, model.badgeAltId)
            val smallRingIcon = model.ringAltIcon
            if (status == StreakStatus.INACTIVE) {
                views.setViewVisibility(R.id.state_small_count, View.GONE)
                views.setViewVisibility(R.id.state_small_message, View.VISIBLE)
                renderStyledText(views, R.id.state_small_message, context, model.mainText, messageStyle, widthDp - 20f, model.rtl)
            } else {
                views.setViewVisibility(R.id.state_small_count, View.VISIBLE)
                views.setViewVisibility(R.id.state_small_message, View.GONE)
                views.setImageViewResource(R.id.small_expand_ring, smallRingIcon)
                renderStyledText(views, R.id.small_count_number, context, streakCount.toString(), smallCountStyle, 0f, model.rtl)
            }
            // Drawn in both small states, below either the count or the INACTIVE message.
            renderStyledText(views, R.id.small_sub_message, context, model.subText, dayLabelStyle, widthDp - 20f, model.rtl)
        }

        // Deep link opened on widget tap
        val sizeKey = if (isMedium) "medium" else "small"
        // The state key and size travel in the query of the URI that MainActivity receives.
        val uri = Uri.parse("exampleapp://widget?homeWidget&state=${status.key}&size=$sizeKey")
        val intent = Intent(context, MainActivity::class.java).apply {
            data = uri
            action = "es.antonborri.home_widget.action.LAUNCH"
        }

        // From API 34 the click intent carries ActivityOptions set up by ActivityOptionsHelper,
        // with a separate call for API 35 and later.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val options = ActivityOptions.makeBasic()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ActivityOptionsHelper.applyApi35(options)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityOptionsHelper.applyApi34(options)
            }
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                options.toBundle()
            )
        } else {
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent)

        // Replaces the whole view set for this id, which is why every visibility above is set
        // explicitly.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Arms one alarm for the next moment the status or countdown can change; each call replaces
     * the previous alarm for this size.
     */
    fun scheduleNextUpdate(context: Context, model: WidgetUiModel) {
        val now = System.currentTimeMillis()
        // Next state boundary that is still in the future.
        val boundaryCandidates = listOf(
            model.deadlineMillis - model.graceHours * 3_600_000L,
            model.deadlineMillis,
            model.nextMidnightMillis
        )
        val boundary = boundaryCandidates.firstOrNull { it > now }
        // Fire one second after the boundary, or in a minute if there is none.
        var triggerAt = if (boundary != null) boundary + 1000L else now + 60_000L

        // While almost lost, refresh at the next wall-clock minute for the countdown.
        if (model.status == StreakStatus.ALMOST_LOST) {
            // Rounds down to the current minute and adds one, for example 12:34:56.789 gives
            // 12:35:00.000, so the countdown text updates each minute.
            triggerAt = minOf(triggerAt, now - now % 60_000L + 60_000L)
        }

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val pendingIntent = buildUpdateIntent(context)
        // Without exact-alarm permission on Android 12 and later, an inexact alarm that may fire
        // late is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
            return
        }
        try {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        } catch (e: SecurityException) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        }
    }
}
