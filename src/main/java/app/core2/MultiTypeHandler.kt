/*
 * Bundles several unrelated behaviours behind one class, with the integer kind choosing the branch
 * taken in apply and getFlagValue. Those behaviours are parsing settings JSON, converting a
 * postview image to a bitmap, a deadline-ordered timeout queue, do-nothing subtitle and scroll
 * callbacks, and flag lookups. The companion holds preset instances of kinds 8 to 26, one for each
 * flag that getFlagValue reads. The timeout queue is a singly linked list behind a sentinel head
 * stored in TimeoutNode. scheduleTimeout inserts into it and takeNextTimeout removes from it, and
 * both use TimeoutNode's condition to wake or put the waiting thread to sleep.
 */
package app.core2

import app.core.ImageCaptureException
import app.core.ImageHolder
import app.core.ImageReaders
import app.core.ProcessedImage
import app.core.SourceImage

import settings.FeatureFlags
import settings.SessionConfig
import settings.SessionSettings
import settings.SettingsParser

import subtitle.SubtitleParser
import subtitle.SubtitleParserFactory

import format.SubtitleFormat

import media.MediaFormat

import marker.Marker

import shared.Registry
import shared.ScrollObserver

import timeout.TimeoutNode
import timeout.WatchdogThread

import flags.FlagProvider

import config.SettingsSource

import imaging.BitmapUtils

import functions.Transformer

import capture.ImageData

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.PixelFormat

import androidx.camera.core.ImageProcessingUtil

import com.google.android.gms.internal.measurement.BooleanFlagFiveFlags
import com.google.android.gms.internal.measurement.BooleanFlagFiveHolder
import com.google.android.gms.internal.measurement.BooleanFlagFiveSource
import com.google.android.gms.internal.measurement.BooleanFlagFourFlags
import com.google.android.gms.internal.measurement.BooleanFlagFourHolder
import com.google.android.gms.internal.measurement.BooleanFlagFourSource
import com.google.android.gms.internal.measurement.BooleanFlagOneFlags
import com.google.android.gms.internal.measurement.BooleanFlagOneHolder
import com.google.android.gms.internal.measurement.BooleanFlagOneSource
import com.google.android.gms.internal.measurement.BooleanFlagThreeFlags
import com.google.android.gms.internal.measurement.BooleanFlagThreeHolder
import com.google.android.gms.internal.measurement.BooleanFlagThreeSource
import com.google.android.gms.internal.measurement.BooleanFlagTwoFlags
import com.google.android.gms.internal.measurement.BooleanFlagTwoHolder
import com.google.android.gms.internal.measurement.BooleanFlagTwoSource
import com.google.android.gms.internal.measurement.ConfigFlags
import com.google.android.gms.internal.measurement.ConfigFlagsHolder
import com.google.android.gms.internal.measurement.StringFlagOneFlags
import com.google.android.gms.internal.measurement.StringFlagOneHolder
import com.google.android.gms.internal.measurement.StringFlagOneSource
import com.google.android.gms.internal.measurement.TestFlags
import com.google.android.gms.internal.measurement.TestFlagsHolder
import com.google.android.gms.internal.play_billing.ValueProducer

import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

// The kind selects which of the implemented behaviours an instance provides.
class MultiTypeHandler(@JvmField val kind: Int) :
    SettingsParser, Transformer, SubtitleParserFactory, ScrollObserver, Marker, FlagProvider {

    /**
     * Every field has a default except features, so JSON without a features object fails with
     * JSONException from getJSONObject. A session entry that is not an object fails the same way.
     */
    @Throws(JSONException::class)
    override fun parseSettings(source: SettingsSource, json: JSONObject): SessionSettings {
        val settingsVersion = json.optInt("settings_version", 0)
        // Given in seconds, and used only to derive expiresAt when expires_at is absent.
        val cacheDuration = json.optInt("cache_duration", 3600)
        val onDemandUploadRatePerMinute =
            json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val onDemandBackoffBase = json.optDouble("on_demand_backoff_base", 1.2)
        val onDemandBackoffStepDuration =
            json.optInt("on_demand_backoff_step_duration_seconds", 60)
        // Without a session object the config is read from an empty JSONObject, so
        // max_custom_exception_events falls back to 8, the same value a session object lacking
        // that key gives. The other two constructor arguments are always zero.
        val sessionConfig = if (json.has("session")) {
            val sessionJson = json.getJSONObject("session")
            SessionConfig(
                sessionJson.optInt("max_custom_exception_events", 8), 0, 0.toByte()
            )
        } else {
            SessionConfig(
                JSONObject().optInt("max_custom_exception_events", 8), 0, 0.toByte()
            )
        }
        // When their keys are missing, collect_reports defaults to on and the other two switches
        // default to off.
        val featureFlags = json.getJSONObject("features").run {
            FeatureFlags(
                optBoolean("collect_reports", true),
                optBoolean("collect_anrs", false),
                optBoolean("collect_build_ids", false)
            )
        }
        // A given expires_at is used as is. Otherwise it is now plus the cache duration in
        // milliseconds. Multiplying by 1000L widens to Long first, so a cache_duration of 3600
        // adds 3,600,000 ms with no Int overflow.
        val expiresAt = if (json.has("expires_at")) {
            json.optLong("expires_at")
        } else {
            System.currentTimeMillis() + cacheDuration * 1000L
        }
        return SessionSettings(
            expiresAt,
            sessionConfig,
            featureFlags,
            onDemandUploadRatePerMinute,
            onDemandBackoffBase,
            onDemandBackoffStepDuration
        )
    }

    companion object {
        /**
         * Mutable and nullable, and never assigned in this class, so any reader must handle null.
         */
        @JvmField
        var sharedInstance: MultiTypeHandler? = null

        // Inserts the node into the queue, which is ordered by remaining time, and wakes the
        // watchdog when the node becomes the first one.
        @JvmStatic
        fun scheduleTimeout(
            node: TimeoutNode,
            timeoutNanos: Long,
            hasDeadline: Boolean
        ) {
            // Setup happens on first use only, while head is null. The head becomes an empty
            // sentinel whose next is the first real node, and the watchdog thread is a daemon, so
            // it does not keep the JVM alive. Later calls reuse both.
            if (TimeoutNode.head == null) {
                TimeoutNode.head = TimeoutNode()
                val watchdogThread: Thread = WatchdogThread("Okio Watchdog")
                watchdogThread.isDaemon = true
                watchdogThread.start()
            }

            val now = System.nanoTime()
            // When both a timeout and a deadline are present, the earlier one wins. For example,
            // now 1000, timeoutNanos 500 and deadlineNanoTime() 1200 give min(500, 200) = 200, so
            // the deadline is 1200. A zero timeout counts as none, and with neither set the call
            // ends in AssertionError.
            if (timeoutNanos != 0L && hasDeadline) {
                node.deadline = now + minOf(timeoutNanos, node.deadlineNanoTime() - now)
            } else if (timeoutNanos != 0L) {
                node.deadline = now + timeoutNanos
            } else if (hasDeadline) {
                node.deadline = node.deadlineNanoTime()
            } else {
                throw AssertionError()
            }

            // Nodes are ordered by remaining time measured against the same now. Subtracting
            // nanoTime values stays correct even if nanoTime wraps around, which comparing raw
            // deadlines would not.
            val remainingNanos = node.deadline - now
            var prev = TimeoutNode.head!!
            while (true) {
                val next = prev.next
                // The comparison is strict less-than, so a node whose remaining time equals an
                // existing one goes after it. Equal deadlines therefore leave the queue in
                // insertion order.
                if (next == null || remainingNanos < next.deadline - now) {
                    break
                }
                prev = next
            }
            node.next = prev.next
            prev.next = node
            // Only a new first node changes how long the watchdog should sleep, so the condition
            // is signalled just then. Inserting further back leaves the current wait alone.
            if (prev === TimeoutNode.head) {
                TimeoutNode.condition.signal()
            }
        }

        // Returns the expired first node, the head itself when the queue stayed empty for the
        // idle timeout, or null when it had to wait.
        @JvmStatic
        @Throws(InterruptedException::class)
        fun takeNextTimeout(): TimeoutNode? {
            // head!! requires that scheduleTimeout has already created the sentinel. Called before
            // that, this throws NullPointerException.
            val node = TimeoutNode.head!!.next
            if (node == null) {
                val startNanos = System.nanoTime()
                // A signal or a spurious wake-up can end this wait early. So the head is returned
                // only if the queue is still empty and the full idle time has passed; otherwise
                // null tells the caller to call again.
                TimeoutNode.condition.await(TimeoutNode.idleTimeoutMillis, TimeUnit.MILLISECONDS)
                return if (TimeoutNode.head!!.next == null &&
                    System.nanoTime() - startNanos >= TimeoutNode.idleTimeoutNanos
                ) {
                    TimeoutNode.head
                } else {
                    null
                }
            }

            val startNanos = System.nanoTime()
            val waitNanos = node.deadline - startNanos
            // The first node is not yet due, so this sleeps toward its deadline but returns null
            // rather than removing it, because a signal may mean a nearer node now stands first.
            // For example, deadline 5000 and now 4200 wait at most 800 ns.
            if (waitNanos > 0) {
                TimeoutNode.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }
            // The due node is unlinked from the front, and its next is cleared so it keeps no
            // reference into the queue.
            TimeoutNode.head!!.next = node.next
            node.next = null

            // Every node handed back by this method has its state set to 2.
            node.state = 2
            return node
        }

        /**
         * One instance per kind from 8 to 26, and getFlagValue maps each kind to one flag, with
         * kind 26 handled by its else branch. Because apply checks only for kind 4, calling apply
         * on any of these takes the ValueProducer path.
         */
        @JvmField val booleanFlagOne: MultiTypeHandler = MultiTypeHandler(8)
        @JvmField val stringFlagOne: MultiTypeHandler = MultiTypeHandler(9)
        @JvmField val intFlagOne: MultiTypeHandler = MultiTypeHandler(10)
        @JvmField val longFlagOne: MultiTypeHandler = MultiTypeHandler(11)
        @JvmField val intFlagTwo: MultiTypeHandler = MultiTypeHandler(12)
        @JvmField val longFlagTwo: MultiTypeHandler = MultiTypeHandler(13)
        @JvmField val longFlagThree: MultiTypeHandler = MultiTypeHandler(14)
        @JvmField val intFlagThree: MultiTypeHandler = MultiTypeHandler(15)
        @JvmField val longFlagFour: MultiTypeHandler = MultiTypeHandler(16)
        @JvmField val intFlagFour: MultiTypeHandler = MultiTypeHandler(17)
        @JvmField val longFlagFive: MultiTypeHandler = MultiTypeHandler(18)
        @JvmField val stringFlagTwo: MultiTypeHandler = MultiTypeHandler(19)
        @JvmField val stringFlagThree: MultiTypeHandler = MultiTypeHandler(20)
        @JvmField val intFlagFive: MultiTypeHandler = MultiTypeHandler(21)
        @JvmField val intFlagSix: MultiTypeHandler = MultiTypeHandler(22)
        @JvmField val booleanFlagTwo: MultiTypeHandler = MultiTypeHandler(23)
        @JvmField val booleanFlagThree: MultiTypeHandler = MultiTypeHandler(24)
        @JvmField val booleanFlagFour: MultiTypeHandler = MultiTypeHandler(25)
        @JvmField val booleanFlagFive: MultiTypeHandler = MultiTypeHandler(26)
    }

    /**
     * Always false, for every media format.
     */
    override fun supportsFormat(format: MediaFormat): Boolean {
        return false
    }

    /**
     * Only kind 4 converts images. Every other kind, including 8 to 26, needs param to be a
     * ValueProducer and returns what produce() yields; any other param throws ClassCastException.
     */
    override fun apply(param: Any?): Any? {
        return when (kind) {
            4 -> {
                // A param that is not ImageData throws ClassCastException here, before any image
                // is touched.
                val imageData = param as ImageData
                val imageFormat = imageData.format
                val image = imageData.data
                val rotation = imageData.rotationDegrees

                // Converts the postview image to a bitmap.
                var bitmap: Bitmap? = null
                try {
                    if (imageFormat == ImageFormat.JPEG || imageFormat == ImageFormat.JPEG_R) {
                        val jpegImage = image as SourceImage
                        bitmap = try {
                            BitmapUtils.toBitmap(jpegImage)
                        } finally {
                            // The JPEG image is released as soon as it is decoded, or when decoding
                            // fails. The rotation below works only on the bitmap.
                            jpegImage.close()
                        }

                        // Rotate the Bitmap to the target rotation.
                        val matrix = Matrix()
                        // The rotation applies to the decoded bitmap, and createBitmap returns a
                        // new one. A 640x480 JPEG at rotation 90 becomes 480x640, and the final
                        // true asks for filtered sampling.
                        matrix.postRotate(rotation.toFloat())

                        bitmap = Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.width,
                            bitmap.height,
                            matrix,
                            true
                        )
                    } else if (imageFormat == ImageFormat.YUV_420_888) {
                        val yuvImage = image as SourceImage
                        // If the rotation is 90 or 270 degrees then the width and height are
                        // transposed.
                        val isRotatedBy90Or270 = (rotation % 180 != 0)
                        // For example, a 640x480 image at rotation 90 or 270 gets a 480x640
                        // target, while at 0 or 180 it stays 640x480.
                        val dstWidth: Int =
                            if (isRotatedBy90Or270) yuvImage.height else yuvImage.width
                        val dstHeight: Int =
                            if (isRotatedBy90Or270) yuvImage.width else yuvImage.height
                        var rotatedYuvImage: ImageHolder? = null
                        var rgbImage: ProcessedImage? = null
                        var outputBuffer: ByteBuffer? = null

                        try {
                            // The reader is sized to the rotated dimensions in RGBA_8888 with room
                            // for two images. It is wrapped so the finally block closes it whether
                            // the conversion succeeds or throws.
                            rotatedYuvImage = ImageHolder(
                                ImageReaders.create(
                                    dstWidth,
                                    dstHeight,
                                    PixelFormat.RGBA_8888,
                                    2
                                )
                            )
                            // Create the output buffer for the RGB image.
                            outputBuffer = ByteBuffer.allocateDirect(yuvImage.width * yuvImage.height * 4)
                            // The buffer holds 4 bytes per pixel of the unrotated size, which also
                            // covers the rotated area: 640x480 needs 1,228,800 bytes either way.
                            // The rotation is passed into convertYUVToRGB, whose result may be
                            // null and is checked below.
                            rgbImage = ImageProcessingUtil.convertYUVToRGB(
                                yuvImage,
                                rotatedYuvImage,
                                outputBuffer,
                                rotation,
                                false
                            )
                            // The YUV input is closed right after conversion and before the null
                            // check, so it is released on a null result too.
                            yuvImage.close()
                            if (rgbImage == null) {
                                throw ImageCaptureException(
                                    0,
                                    "Can't covert YUV to RGB",
                                    null
                                )
                            }

                            // The RGB image is closed after toBitmap returns, and the reader is
                            // closed afterwards in finally.
                            bitmap = BitmapUtils.toBitmap(rgbImage)
                            rgbImage.close()
                        } finally {
                            rotatedYuvImage?.close()
                        }
                    } else {
                        // Any other format throws IllegalArgumentException, which the catch below
                        // does not turn into ImageCaptureException.
                        throw IllegalArgumentException("Invalid postview image format : $imageFormat")
                    }
                    return bitmap
                } catch (e: UnsupportedOperationException) {
                    // Only UnsupportedOperationException is wrapped. JPEG_R, like JPEG, is
                    // labelled JPEG in the message.
                    val convertFrom =
                        if (imageFormat == ImageFormat.YUV_420_888) "YUV" else "JPEG"
                    throw ImageCaptureException(
                        0,
                        "Can't convert $convertFrom to bitmap",
                        e
                    )
                }
            }
            else -> {
                // After this cast, param is smart-cast to ValueProducer for the call below.
                param as ValueProducer
                param.produce()
            }
        }
    }

    override fun canParse(format: SubtitleFormat): Boolean {
        return false
    }

    override fun createParser(format: SubtitleFormat): SubtitleParser {
        // Throws IllegalStateException for every format, in line with canParse returning false.
        error("This SubtitleParser.Factory doesn't support any formats.")
    }

    override fun getSupportBehavior(format: SubtitleFormat): Int {
        // Returns 1 for every format.
        return 1
    }

    /**
     * Scroll progress and scroll limit events are both accepted and ignored.
     */
    override fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int) {
    }

    override fun onScrollLimit(deviceId: Int, source: Int, axis: Int, atStart: Boolean) {
    }

    /**
     * Each branch reads Registry.entries and a holder instance and discards them, then reads its
     * flag. The casts act as checks: a value of another type throws ClassCastException, and a cast
     * to non-null Boolean or Long throws NullPointerException on null. The nullable casts pass
     * null through.
     */
    override fun getFlagValue(): Any? = when (kind) {
        8 -> {
            BooleanFlagOneHolder.instance.supplier.value as BooleanFlagOneSource
            BooleanFlagOneFlags.flag.get() as Boolean
        }

        9 -> {
            Registry.entries
            StringFlagOneHolder.instance.supplier.value as StringFlagOneSource
            StringFlagOneFlags.flag.get() as String?
        }

        // Int-valued kinds read a long flag, require it to be non-null, and narrow it with toInt,
        // keeping the low 32 bits.
        10 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            (ConfigFlags.factory.longFlag(
                100000,
                "measurement.store.max_stored_events_per_app",
                20
            ).get() as Long).toInt()
        }

        // Long-valued kinds return the flag as Long? with no narrowing, so a null flag value comes
        // back as null.
        11 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            ConfigFlags.factory.longFlag(
                86400000,
                "measurement.monitoring.sample_period_millis",
                29
            ).get() as Long?
        }

        12 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            (ConfigFlags.factory.longFlag(
                5,
                "measurement.sgtm.upload.batches_retrieval_limit",
                46
            ).get() as Long).toInt()
        }

        13 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            ConfigFlags.factory.longFlag(43200000, "measurement.upload.backoff_period", 63)
                .get() as Long?
        }

        14 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            ConfigFlags.factory.longFlag(
                60000,
                "measurement.alarm_manager.minimum_interval",
                27
            ).get() as Long?
        }

        15 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            (ConfigFlags.factory.longFlag(
                6,
                "measurement.upload.retry_count",
                76
            ).get() as Long).toInt()
        }

        16 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            ConfigFlags.factory.longFlag(
                1000,
                "measurement.service_client.reconnect_millis",
                38
            ).get() as Long?
        }

        // This is the only branch that reads from TestFlags rather than ConfigFlags.
        17 -> {
            Registry.entries
            TestFlagsHolder.instance.get()
            (TestFlags.factory.longFlag(
                -2,
                "measurement.test.int_flag",
                3
            ).get() as Long).toInt()
        }

        18 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            ConfigFlags.factory.longFlag(
                604800000,
                "measurement.sdk.attribution.cache.ttl",
                61
            ).get() as Long?
        }

        // String kinds 19 and 20 return the flag as String?, so null passes through.
        19 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            ConfigFlags.factory.stringFlag(
                56,
                "measurement.rb.attribution.uri_authority",
                "google-analytics.com"
            ).get() as String?
        }

        20 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            ConfigFlags.factory.stringFlag(
                59,
                "measurement.rb.attribution.query_parameters_to_remove",
                ""
            ).get() as String?
        }

        21 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            (ConfigFlags.factory.longFlag(
                1000,
                "measurement.rb.max_trigger_registrations_per_day",
                24
            ).get() as Long).toInt()
        }

        22 -> {
            Registry.entries
            ConfigFlagsHolder.instance.get()
            (ConfigFlags.factory.longFlag(
                65536,
                "measurement.upload.max_bundle_size",
                66
            ).get() as Long).toInt()
        }

        // Kinds 23 to 25 cast to Boolean?, so null passes through, unlike kinds 8 and 26.
        23 -> {
            Registry.entries
            BooleanFlagTwoHolder.instance.supplier.value as BooleanFlagTwoSource
            BooleanFlagTwoFlags.flag.get() as Boolean?
        }

        24 -> {
            Registry.entries
            BooleanFlagThreeHolder.instance.supplier.value as BooleanFlagThreeSource
            BooleanFlagThreeFlags.flag.get() as Boolean?
        }

        25 -> {
            Registry.entries
            BooleanFlagFourHolder.instance.supplier.value as BooleanFlagFourSource
            BooleanFlagFourFlags.flag.get() as Boolean?
        }

        else -> {
            // Kind 26 lands here, as does any kind outside 8 to 25, including 4. Like kind 8, this
            // branch skips Registry.entries and requires a non-null Boolean.
            BooleanFlagFiveHolder.instance.supplier.value as BooleanFlagFiveSource
            BooleanFlagFiveFlags.flag.get() as Boolean
        }
    }
}
