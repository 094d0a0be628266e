/*
 * Robolectric tests that check MultiTypeHandler, built with a small int for each kind of work. The
 * kinds are settings parsing, static timeout scheduling with its watchdog thread, postview image
 * conversion, value producers, unsupported subtitle and media formats, and flag readers with
 * defaults. Graphics run in native mode so that the JPEG and YUV bitmaps hold real pixels. The
 * timeout test changes shared TimeoutNode state, and the flag test fills the shared Registry and
 * clears it before it ends.
 */
package app.core2

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import app.core.ImageCaptureException
import app.core.SourceImage
import capture.ImageData
import com.google.android.gms.internal.play_billing.ValueProducer
import config.SettingsSource
import format.SubtitleFormat
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock
import media.MediaFormat
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import settings.FeatureFlags
import settings.SessionConfig
import shared.Registry
import timeout.TimeoutNode

// Bitmaps are decoded and filled as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class MultiTypeHandlerTest {
    /**
     * A settings source with no members of its own, passed wherever parsing needs one.
     */
    private val source = object : SettingsSource {}

    @Test
    fun parseSettingsReadsKeysAndDefaults() {
        // A full payload, where the expires_at, session limit, collect_anrs and backoff base
        // values are taken as given.
        val full = MultiTypeHandler(1).parseSettings(source, JSONObject(
            """{"expires_at": 1234, "session": {"max_custom_exception_events": 3},
               "features": {"collect_anrs": true}, "on_demand_backoff_base": 2.5}"""))
        assertEquals(1234L, full.expiresAtMillis)
        assertEquals(SessionConfig(3, 0, 0), full.sessionData)
        // Setting collect_anrs turns on the second flag, and the first flag is on by default.
        assertEquals(FeatureFlags(true, true, false), full.featureFlags)
        assertEquals(2.5, full.onDemandBackoffBase, 0.0)

        val before = System.currentTimeMillis()
        // With only features present, the expiry is one hour from now, allowing one second for the
        // test to run.
        val defaults = MultiTypeHandler(1).parseSettings(source, JSONObject("""{"features": {}}"""))
        assertTrue(defaults.expiresAtMillis - before in 3_600_000L..3_601_000L)
        // The defaults are 8 custom exception events, an upload rate of 10 per minute and
        // 60-second backoff steps.
        assertEquals(SessionConfig(8, 0, 0), defaults.sessionData)
        assertEquals(FeatureFlags(true, false, false), defaults.featureFlags)
        assertEquals(10.0, defaults.onDemandUploadRatePerMinute, 0.0)
        assertEquals(60, defaults.onDemandBackoffStepDurationSeconds)

        // A cache_duration of 5 seconds puts the expiry at most 5000 ms away.
        val shortCache = MultiTypeHandler(1).parseSettings(source, JSONObject("""{"cache_duration": 5, "features": {}}"""))
        assertTrue(shortCache.expiresAtMillis - System.currentTimeMillis() <= 5000L)
        // A payload without features is refused.
        assertThrows(JSONException::class.java) { MultiTypeHandler(1).parseSettings(source, JSONObject("{}")) }
    }

    /**
     * A node whose timeout counts down the shared latch. A default node has neither a latch nor a
     * deadline.
     */
    private class Node(deadlineNanos: Long = 0L, val timedOut: CountDownLatch? = null) : TimeoutNode(deadlineNanos) {
        override fun timedOut() {
            timedOut!!.countDown()
        }
    }

    @Test
    fun timeoutsQueueByRemainingTimeAndTheWatchdogTimesThemOut() {
        // A short idle time lets the watchdog end soon after the queue empties.
        TimeoutNode.idleTimeoutMillis = 50
        val timedOut = CountDownLatch(5)
        val ms = TimeUnit.MILLISECONDS.toNanos(1)
        // Scheduling runs under the queue's lock, so the sampled now and every insertion work on
        // the same queue.
        val nodes = TimeoutNode.lock.withLock {
            val now = System.nanoTime()
            val last = Node(timedOut = timedOut).also { MultiTypeHandler.scheduleTimeout(it, 400 * ms, false) }
            val second = Node(timedOut = timedOut).also { MultiTypeHandler.scheduleTimeout(it, 200 * ms, false) }
            // The two 300 ms deadlines tie, and the node queued first stays ahead.
            val tieFirst = Node(now + 300 * ms, timedOut).also { MultiTypeHandler.scheduleTimeout(it, 0, true) }
            val tieSecond = Node(now + 300 * ms, timedOut).also { MultiTypeHandler.scheduleTimeout(it, 0, true) }
            // The deadline comes before the timeout, so it wins.
            val first = Node(now + 100 * ms, timedOut).also { MultiTypeHandler.scheduleTimeout(it, 10_000 * ms, true) }
            // A node with neither a timeout nor a deadline is refused.
            assertThrows(AssertionError::class.java) { MultiTypeHandler.scheduleTimeout(Node(), 0, false) }
            // The head is a sentinel, so the queued nodes start at its next and come out sorted by
            // remaining time.
            generateSequence(TimeoutNode.head!!.next) { it.next }.toList().also {
                assertEquals(listOf(first, second, tieFirst, tieSecond, last), it)
            }
        }
        // Exactly one watchdog thread serves the whole queue, and it is a daemon thread.
        val watchdogs = Thread.getAllStackTraces().keys.filter { it.name == "Okio Watchdog" && it.isAlive }
        assertEquals(1, watchdogs.size)
        assertTrue(watchdogs[0].isDaemon)

        assertTrue(timedOut.await(5, TimeUnit.SECONDS))
        // After all five time out, each node is in state 2 and unlinked from the queue.
        assertTrue(nodes.all { it.state == 2 && it.next == null })
        // With nothing queued for the idle timeout the watchdog takes the head, clears it and ends.
        watchdogs[0].join(5000)
        assertFalse(watchdogs[0].isAlive)
        assertNull(TimeoutNode.head)
    }

    /**
     * Encodes a bitmap as JPEG at quality 100.
     */
    private fun jpeg(bitmap: Bitmap) =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()

    @Test
    fun applyTurnsAPostviewImageIntoARotatedBitmap() {
        val picture = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val jpegImage = SourceImage(4, 2, jpeg(picture))
        // A 90-degree rotation turns the 4 by 2 image into 2 by 4, and the source image is closed
        // after conversion.
        val fromJpeg = MultiTypeHandler(4).apply(ImageData(ImageFormat.JPEG, jpegImage, 90)) as Bitmap
        assertEquals(2 to 4, fromJpeg.width to fromJpeg.height)
        assertTrue(jpegImage.isClosed)

        // Planar Y, U, V: the left half red, the right half white.
        val yuv = byteArrayOf(76, 76, -1, -1, 76, 76, -1, -1, 85, -128, -1, -128)
        val yuvImage = SourceImage(4, 2, yuv)
        val fromYuv = MultiTypeHandler(4).apply(ImageData(ImageFormat.YUV_420_888, yuvImage, 90)) as Bitmap
        assertEquals(2 to 4, fromYuv.width to fromYuv.height)
        // After rotation the red half and the white half land at these pixels, with red coming out
        // as 254.
        assertEquals(Color.rgb(254, 0, 0), fromYuv.getPixel(0, 1))
        assertEquals(Color.WHITE, fromYuv.getPixel(1, 3))
        assertTrue(yuvImage.isClosed)
    }

    @Test
    fun applyRefusesUnknownFormatsAndReportsFailedConversions() {
        val image = SourceImage(4, 2, byteArrayOf(1, 2, 3))
        // NV21 is neither JPEG nor YUV_420_888, so it is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            MultiTypeHandler(4).apply(ImageData(ImageFormat.NV21, image, 0))
        }
        // Three bytes cannot fill a 4 by 2 YUV image, which takes 12. The conversion fails with an
        // ImageCaptureException, and the image is still closed.
        val yuv = assertThrows(ImageCaptureException::class.java) {
            MultiTypeHandler(4).apply(ImageData(ImageFormat.YUV_420_888, image, 0))
        }
        assertEquals("Can't covert YUV to RGB", yuv.message)
        assertTrue(image.isClosed)
        // Bytes that are not a JPEG fail with an ImageCaptureException wrapping an
        // UnsupportedOperationException.
        val jpeg = assertThrows(ImageCaptureException::class.java) {
            MultiTypeHandler(4).apply(ImageData(ImageFormat.JPEG, image, 0))
        }
        assertEquals("Can't convert JPEG to bitmap", jpeg.message)
        assertTrue(jpeg.cause is UnsupportedOperationException)
    }

    @Test
    fun otherKindsApplyTheValueProducer() {
        // Kind 2 calls the producer and returns its value, while a plain string throws
        // ClassCastException.
        assertEquals("value", MultiTypeHandler(2).apply(ValueProducer { "value" }))
        assertThrows(ClassCastException::class.java) { MultiTypeHandler(2).apply("value") }
    }

    @Test
    fun noSubtitleOrMediaFormatIsSupported() {
        // Kind 3 parses no subtitle format and reports support behaviour 1 for it. It cannot
        // create a parser and supports no media format.
        val handler = MultiTypeHandler(3)
        assertFalse(handler.canParse(SubtitleFormat("text/vtt")))
        assertEquals(1, handler.getSupportBehavior(SubtitleFormat("text/vtt")))
        assertThrows(IllegalStateException::class.java) { handler.createParser(SubtitleFormat("text/vtt")) }
        assertFalse(handler.supportsFormat(MediaFormat("video/avc")))
    }

    @Test
    fun flagReadersGiveStoredValuesElseDefaults() {
        // With nothing stored, each flag gives its default, and handler 99 gives false.
        assertEquals(false, MultiTypeHandler.booleanFlagOne.getFlagValue())
        assertEquals("", MultiTypeHandler.stringFlagOne.getFlagValue())
        assertEquals(100000, MultiTypeHandler.intFlagOne.getFlagValue())
        assertEquals(86400000L, MultiTypeHandler.longFlagOne.getFlagValue())
        assertEquals(-2, MultiTypeHandler.intFlagFour.getFlagValue())
        assertEquals("google-analytics.com", MultiTypeHandler.stringFlagTwo.getFlagValue())
        assertEquals(false, MultiTypeHandler(99).getFlagValue())

        // Stored values replace the defaults, and the stored long 9L is read as the int 9.
        Registry.entries["measurement.upload.retry_count"] = 9L
        Registry.entries["measurement.boolean_flag_five"] = true
        try {
            assertEquals(9, MultiTypeHandler.intFlagThree.getFlagValue())
            assertEquals(true, MultiTypeHandler.booleanFlagFive.getFlagValue())
        } finally {
            // Clearing in finally keeps the stored values out of later tests even when an
            // assertion fails.
            Registry.entries.clear()
        }
        // Once the registry is cleared, the flag is back to its default of 6.
        assertEquals(6, MultiTypeHandler.intFlagThree.getFlagValue())
    }
}
