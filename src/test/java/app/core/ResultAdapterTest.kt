/*
 * Robolectric tests that check what ResultAdapter does for each kind of object it is built around.
 * The kinds are network capabilities, camera feature groups, JPEG lengths, cached settings,
 * billing products, measurement logs, consent, subtitles, JSON encoding, binder calls, document
 * keys, components, future callbacks and assorted targets. Each test builds an adapter with the
 * constructor for that kind, usually an object plus an int. It then checks only returned values or
 * the effects left in shadows, preferences and collaborators. The JPEG test changes the build
 * brand and model, and the logging test reads and clears the shared log.
 */
package app.core

import android.media.AudioAttributes
import android.net.NetworkCapabilities
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.util.Log
import billing.Product
import camerainfo.CameraInfoInternal
import cameracore.CameraInfoUnavailableException
import collection.ImmutableSortedSet
import com.google.android.gms.internal.play_billing.r_2
import com.google.android.gms.tasks.TaskCompletionSource
import common.CurrentTimeProvider
import components.DependencyHolder
import components.InnerComponent
import components.WrappedComponent
import concurrent.Completer
import deps.ComponentDependency
import features.GroupableFeature
import features.GroupableFeature.FeatureType
import files.FileStore
import futures.FutureChain
import inject.InstanceFactory
import inject.Provider
import io.flutter.embedding.engine.renderer.j_2
import java.io.File
import java.io.IOException
import java.util.EnumMap
import json.JsonEncoderConfig
import json.ObjectEncoder
import measurement.ConsentSource
import measurement.ConsentType
import measurement.LogForwarder
import measurement.MeasurementController
import measurement.MeasurementService
import measurement.WorkerScheduler
import model.DocumentKeys
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import recaptcha.RecaptchaClient
import recaptcha.RecaptchaServiceProxy
import recaptchadata.RecaptchaRequestData
import remote.PrimaryServiceClient
import remote.PrimaryServiceProxy
import remote.SecondaryServiceClient
import remote.SecondaryServiceProxy
import rendering.RendererHolder
import requests.PrimaryRequest
import requests.SecondaryRequest
import resolution.RequiredUseCaseMissing
import resolution.ResolvedFeatureGroup
import resolution.UnsupportedFeatureGroup
import sync.SyncEngineHost
import usecases.ResolvedFeatures

@RunWith(RobolectricTestRunner::class)
class ResultAdapterTest {
    /**
     * Builds a shadowed NetworkCapabilities with the given transport types, adding the internet
     * capability unless internet is false.
     */
    private fun capabilities(vararg transports: Int, internet: Boolean = true) =
        ShadowNetworkCapabilities.newInstance().also { nc ->
            if (internet) shadowOf(nc).addCapability(12)
            transports.forEach { shadowOf(nc).addTransportType(it) }
        }

    @Test
    fun transportNamesFollowCapabilitiesInFixedOrder() {
        // The names come out in a fixed order, not in the order the transports were added. Four
        // transports in give three names out.
        assertEquals(listOf("wifi", "vpn", "mobile"), ResultAdapter.getTransportNames(capabilities(0, 4, 1, 5)))
        assertEquals(listOf("other"), ResultAdapter.getTransportNames(capabilities(8)))
        // Without the internet capability the transport is ignored and the result is none, the
        // same as for null capabilities.
        assertEquals(listOf("none"), ResultAdapter.getTransportNames(capabilities(1, internet = false)))
        assertEquals(listOf("none"), ResultAdapter.getTransportNames(null))
    }

    private val range = GroupableFeature(FeatureType.DYNAMIC_RANGE, "hdr")
    private val fps = GroupableFeature(FeatureType.FPS_RANGE, "fps60")
    private val format = GroupableFeature(FeatureType.IMAGE_FORMAT, "ultrahdr")

    @Test
    fun validateUseCasesNamesWhatAFeatureStillNeeds() {
        // The dynamic-range feature is met by either a preview or a video capture use case. An
        // image capture alone yields RequiredUseCaseMissing, naming both options and the feature.
        assertEquals(RequiredUseCaseMissing("PREVIEW or VIDEO_CAPTURE", range),
            ResultAdapter.validateUseCases(range, listOf(ImageCaptureUseCase())))
        assertNull(ResultAdapter.validateUseCases(range, listOf(VideoCaptureUseCase())))
        // The image-format feature needs an image capture use case instead.
        assertEquals("IMAGE_CAPTURE", ResultAdapter.validateUseCases(format, listOf(PreviewUseCase()))!!.requiredUseCases)
        assertNull(ResultAdapter.validateUseCases(format, listOf(ImageCaptureUseCase())))
    }

    /**
     * A fake camera that supports every feature except unsupported and hands each candidate
     * feature set to groupCheck.
     */
    private fun camera(unsupported: GroupableFeature? = null, groupCheck: (Set<*>) -> Boolean = { true }) =
        object : CameraInfoInternal {
            override fun isFeatureSupported(feature: GroupableFeature) = feature != unsupported
            override fun isResolvedFeatureGroupSupported(features: ResolvedFeatures, config: SessionConfig) =
                groupCheck(features.features)
        }

    /**
     * The session requires the dynamic-range feature with a preview. fps and then format are
     * optional features, in that priority order.
     */
    private fun resolve(camera: CameraInfoInternal) = ResultAdapter(camera, 0).resolveFeatureGroup(
        SessionConfig(setOf(range), listOf(PreviewUseCase())), arrayListOf(fps, format), 0, emptyList<Any>())

    @Test
    fun featureGroupsResolveInPriorityOrder() {
        // When everything is supported, all three features resolve.
        assertEquals(ResolvedFeatureGroup(ResolvedFeatures(setOf(range, fps, format))), resolve(camera()))
        // An unsupported optional feature is dropped, and the lower-priority feature after it is
        // still added.
        assertEquals(setOf(range, format), (resolve(camera(fps)) as ResolvedFeatureGroup).resolvedFeatures.features)
        // The group check refusing {hdr, fps60, ultrahdr} and failing on {hdr, fps60} leaves {hdr, ultrahdr}.
        val picky = camera { if (it.size == 3) false else if (fps in it) throw CameraInfoUnavailableException("gone") else true }
        assertEquals(setOf(range, format), (resolve(picky) as ResolvedFeatureGroup).resolvedFeatures.features)
        // When the required feature itself is unsupported, the shared UnsupportedFeatureGroup
        // instance comes back instead of a partial group.
        assertSame(UnsupportedFeatureGroup.INSTANCE, resolve(camera(range)))
    }

    @Test
    fun jpegLengthIsTrimmedOnQuirkDevices() {
        // SOI, an APP0 segment of length 4, SOS of length 2, scan data, EOI, trailing padding.
        val jpeg = byteArrayOf(-1, -40, -1, -32, 0, 4, 1, 2, -1, -38, 0, 2, 5, -1, 6, -1, -39, 0, 0, 0)
        // On an ordinary device no target is built, and the whole 20-byte array counts as JPEG
        // data.
        assertNull(ResultAdapter(25).target)
        assertEquals(20, ResultAdapter(25).getJpegLength(jpeg))
        ShadowBuild.setBrand("samsung")
        ShadowBuild.setModel("sm-a520f")
        // The brand and model are set before construction, so this adapter gets a target and trims
        // the length.
        val quirk = ResultAdapter(25)
        assertNotNull(quirk.target)
        // The 17 bytes end just after the EOI marker, dropping the three trailing padding bytes.
        assertEquals(17, quirk.getJpegLength(jpeg))
        // Zeroing byte 8 breaks the marker in front of SOS, and the length falls back to the full
        // 20 bytes.
        assertEquals(20, quirk.getJpegLength(jpeg.copyOf().also { it[8] = 0 }))
    }

    @Test
    fun cachedSettingsAreReadAndParsedByVersion() {
        // The store directory does not exist yet, so the first read finds no file and returns
        // null.
        val root = File(RuntimeEnvironment.getApplication().filesDir, "store")
        val cache = ResultAdapter(FileStore(root))
        assertNull(cache.readCachedSettings())
        root.mkdirs()
        // Settings are read from this fixed file name inside the store directory.
        val file = File(root, "com.crashlytics.settings.json")
        file.writeText("""{"settings_version": 3, "expires_at": 5, "features": {"collect_anrs": true}}""")
        val json = cache.readCachedSettings()!!

        val parser = ResultAdapter(CurrentTimeProvider { System.currentTimeMillis() }, 0)
        // Version 3 takes expires_at as given and reads the feature flags.
        val version3 = parser.parseSettings(json)
        assertEquals(5L, version3.expiresAtMillis)
        assertTrue(version3.featureFlags.collectAnrs)
        // For version 2 the same JSON yields an expiry later than the current time. collectAnrs
        // comes out false even though the JSON sets it.
        val version2 = parser.parseSettings(json.put("settings_version", 2))
        assertTrue(version2.expiresAtMillis > System.currentTimeMillis())
        assertFalse(version2.featureFlags.collectAnrs)
        // An object without the expected keys throws JSONException instead of falling back to
        // defaults.
        assertThrows(JSONException::class.java) { parser.parseSettings(JSONObject("{}")) }

        file.writeText("{broken")
        // File contents that cannot be parsed make the read return null rather than throw.
        assertNull(cache.readCachedSettings())
    }

    @Test
    fun productListNeedsOneProductType() {
        val adapter = ResultAdapter(0, false)
        // An empty product list is refused.
        assertThrows(IllegalArgumentException::class.java) { adapter.setProductList(arrayListOf<Product>()) }
        // subs and play_pass_subs may be mixed in one list, and both products reach the target.
        adapter.setProductList(arrayListOf(Product("a", "subs"), Product("b", "play_pass_subs")))
        assertEquals(2, (adapter.target as r_2).size)
        // A list mixing inapp with subs is refused.
        assertThrows(IllegalArgumentException::class.java) {
            adapter.setProductList(arrayListOf(Product("a", "inapp"), Product("b", "subs")))
        }
    }

    /**
     * Keeps only log entries whose tag starts with FA, each rendered as its type, tag and message.
     */
    private fun logged() = ShadowLog.getLogs().filter { it.tag.startsWith("FA") }.map { "${it.type} ${it.tag} ${it.msg}" }

    @Test
    fun measurementLogsGoToTheWriterOfTheirLevel() {
        val service = MeasurementService()
        // The five calls vary the level, the argument count and the two flags. Both flags set
        // gives the FA-SVC tag, both clear gives FA-Remote, and only the second set gives FA. Up
        // to three arguments are appended after a comma, while four arguments or none leave the
        // message bare.
        val adapter = ResultAdapter(LogForwarder(service), 0)
        adapter.logMessage(2, "m", listOf(1), true, true)
        adapter.logMessage(5, "m", listOf(1, 2), false, false)
        adapter.logMessage(5, "m", listOf(1, 2, 3), false, true)
        adapter.logMessage(3, "m", listOf(1, 2, 3, 4), false, true)
        adapter.logMessage(1, "m", emptyList<Any>(), false, true)
        assertEquals(listOf("6 FA-SVC m, 1", "5 FA-Remote m, 1, 2", "5 FA m, 1, 2, 3", "3 FA m", "2 FA m"), logged())

        // The log is cleared so that only the event lines are compared.
        ShadowLog.clear()
        // The scheduler runs each task at once on the calling thread, so every line is logged
        // before the assertion.
        val events = ResultAdapter(MeasurementController(service, WorkerScheduler { it.run() }), 0)
        // An empty app id drops the event with a line naming it. A known app id logs the app, the
        // event name and the bundle.
        events.logEvent("", "dropped", null)
        events.logEvent("app", "open", Bundle())
        assertEquals(listOf("6 FA AppId not known when logging event, dropped", "2 FA Logging event: app, open, Bundle[{}]"), logged())
    }

    @Test
    fun consentMapIsEncodedInTypeOrder() {
        val given = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        given[ConsentType.AD_USER_DATA] = ConsentSource.MANIFEST
        val copy = ResultAdapter(given)
        given[ConsentType.AD_STORAGE] = ConsentSource.API
        assertEquals("10030", copy.toString())

        // Status-based and source-based setters are combined here, with negative, zero and
        // positive statuses, and the result is compared as one string.
        val consent = ResultAdapter(21)
        consent.setConsentStatus(ConsentType.AD_STORAGE, -30)
        consent.setConsentStatus(ConsentType.ANALYTICS_STORAGE, 0)
        consent.setConsentStatus(ConsentType.AD_USER_DATA, 7)
        consent.setConsent(ConsentType.AD_PERSONALIZATION, ConsentSource.INITIALIZATION)
        assertEquals("17504", consent.toString())
    }

    @Test
    fun subtitleHasOneEventAtTimeZero() {
        val cues = listOf("cue")
        val subtitle = ResultAdapter(cues, 0)
        // The subtitle has a single event at time 0, and any other index throws.
        assertEquals(1, subtitle.getEventTimeCount())
        assertEquals(0L, subtitle.getEventTime(0))
        assertThrows(IllegalArgumentException::class.java) { subtitle.getEventTime(1) }
        // Before time 0 the next event is index 0. From time 0 on there is none, which shows as
        // -1.
        assertEquals(0, subtitle.getNextEventTimeIndex(-1))
        assertEquals(-1, subtitle.getNextEventTimeIndex(0))
        // Cues before time 0 are empty. From then on, the same list instance given at construction
        // comes back.
        assertEquals(emptyList<Any>(), subtitle.getCues(-1))
        assertSame(cues, subtitle.getCues(5))
    }

    private class Point(val x: Int)

    @Test
    fun toJsonStringEncodesThroughRegisteredEncoders() {
        /**
         * The fallback encoder throws for any type that has no encoder of its own.
         */
        val fallback = ObjectEncoder { o, _ -> throw IOException("No encoder for " + o.javaClass) }
        val config = JsonEncoderConfig(mapOf(Point::class.java to ObjectEncoder { o, c -> c.add("x", (o as Point).x) }),
            emptyMap(), fallback, true)
        val adapter = ResultAdapter(config, 0)
        /**
         * Null map values are left out, and a Point inside a list goes through its registered
         * encoder.
         */
        assertEquals("""{"a":[{"x":1}]}""", adapter.toJsonString(mapOf("a" to listOf(Point(1)), "b" to null)))
        /**
         * When encoding hits a value with no encoder, the text written so far is returned instead
         * of an exception.
         */
        assertEquals("""{"a":{""", adapter.toJsonString(mapOf("a" to Any())))
    }

    @Test
    fun futureChainTakesOneCompleter() {
        val chain = FutureChain()
        // The first completer is accepted, and the result names the chain.
        assertEquals("FutureChain[$chain]", ResultAdapter(chain, 0).attachCompleter(Completer()))
        // A second adapter on the same chain cannot attach another completer.
        assertThrows(IllegalStateException::class.java) { ResultAdapter(chain, 0).attachCompleter(Completer()) }
    }

    /**
     * A fake remote binder that checks the interface token, then reads a strong binder, an int and
     * a string. It records them with the transaction code, so callers must write those values in
     * that order.
     */
    private class Remote(val descriptor: String, val calls: MutableList<String>) : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface(descriptor)
            calls.add("$code ${data.readStrongBinder() is Binder} ${data.readInt()} ${data.readString()}")
            // Writing no exception into the reply lets the caller read the reply without an error.
            reply!!.writeNoException()
            return true
        }
    }

    @Test
    fun remoteCallsWriteTheirParcelInOrder() {
        val calls = ArrayList<String>()
        val source = TaskCompletionSource<Any?>()
        // Each proxy gets the descriptor its fake binder enforces, since enforceInterface throws
        // on a mismatch.
        val primary = PrimaryServiceProxy(Remote("primary", calls), "primary")
        ResultAdapter(PrimaryRequest("p"), 5).accept(PrimaryServiceClient(primary), source)
        val secondary = SecondaryServiceProxy(Remote("secondary", calls), "secondary")
        ResultAdapter(SecondaryRequest("s"), 6).accept(SecondaryServiceClient(secondary), source)
        // The recaptcha proxy takes no descriptor, so the fake binder enforces this fixed
        // interface name.
        val recaptcha = Remote("com.google.android.gms.recaptchabase.internal.IRecaptchaBaseService", calls)
        ResultAdapter(RecaptchaRequestData("key"), 7).accept(RecaptchaClient(RecaptchaServiceProxy(recaptcha)), source)
        // Each call writes a binder, the int 1 and the request's string, with transaction codes 2,
        // 3 and 2.
        assertEquals(listOf("2 true 1 p", "3 true 1 s", "2 true 1 key"), calls)
    }

    @Test
    fun resolveFeaturesGivesTheLimboDocumentElseMergedViews() {
        val host = SyncEngineHost()
        val state = host.getState()
        // Builds a key set by inserting each key in turn into the empty set.
        fun keys(vararg k: String) = k.fold(DocumentKeys.EMPTY_SET) { set, key -> set.insert(key) }
        // Target 1 maps to three queries, and the last one has no view. Target 2 has only a limbo
        // resolution.
        state.queriesByTarget[1] = listOf("q1", "q2", "q3")
        state.queryViews["q1"] = SyncEngineHost.QueryView(SyncEngineHost.View(keys("a", "b")))
        state.queryViews["q2"] = SyncEngineHost.QueryView(SyncEngineHost.View(keys("c")))
        state.limboResolutions[1] = SyncEngineHost.LimboResolution("d", false)
        state.limboResolutions[2] = SyncEngineHost.LimboResolution("e", true)
        val adapter = ResultAdapter(host, 0)
        // For target 1 the views' keys are merged, and the query without a view adds nothing. Its
        // limbo resolution has the flag false, and its key d does not appear.
        assertEquals(listOf("a", "b", "c"), adapter.resolveFeatures(1).toList())
        // Target 2's limbo resolution has the flag true, so its single key e is the whole result.
        assertEquals(listOf("e"), adapter.resolveFeatures(2).toList())
        // A target with neither queries nor a limbo resolution gives an empty set.
        assertEquals(emptyList<Any>(), adapter.resolveFeatures(3).toList<Any?>())
    }

    @Test
    fun getBuildsTheComponentOfItsKind() {
        val dependency = ComponentDependency(String::class.java)
        // With 13, the factory's dependency comes back as the same instance, wrapped in a
        // DependencyHolder.
        assertSame(dependency, (ResultAdapter(InstanceFactory(dependency), 13).get() as DependencyHolder).dependency)
        val inner = object : InnerComponent {}
        val provider = object : Provider { override fun get(): Any = inner }
        // With 14, the provider's result comes back wrapped in a WrappedComponent.
        assertSame(inner, (ResultAdapter(provider, 14).get() as WrappedComponent).inner)
    }

    @Test
    fun futureCallbacksCloseOrRun() {
        var closed = 0
        var ran = 0
        // Each adapter receives both callbacks. The counts of 1 and 1 show that each one reacts to
        // only one of them.
        ResultAdapter(CloseableResource { closed++ }, 0).apply { onSuccess(null); onFailure(Exception()) }
        ResultAdapter(tasks.CompletionTask { ran++ }, 1).apply { onSuccess(null); onFailure(Exception()) }
        assertEquals(1 to 1, closed to ran)
    }

    @Test
    fun settingRendererAndAudioAndHandlerTargets() {
        val preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("settings", 0)
        // Enabling writes true under the holder's key into the preferences it wraps.
        ResultAdapter(base.SettingHolder(base.SettingHolder.Store(preferences), "enabled"), 0).setEnabled(true)
        assertTrue(preferences.getBoolean("enabled", false))

        val holder = RendererHolder()
        // Setting and then clearing the renderer is observed through the shared holder.
        val renderer = ResultAdapter(holder, 0)
        renderer.setRenderer(j_2())
        assertNotNull(holder.renderer)
        renderer.clearRenderer()
        assertNull(holder.renderer)

        // Besides the usage given in the spec, the built AudioAttributes carry the capture policy
        // and spatialization behaviour asserted below.
        val audio = ResultAdapter(audio.AudioAttributesSpec(AudioAttributes.CONTENT_TYPE_MUSIC, 0, AudioAttributes.USAGE_MEDIA))
            .target as AudioAttributes
        assertEquals(AudioAttributes.USAGE_MEDIA, audio.usage)
        assertEquals(AudioAttributes.ALLOW_CAPTURE_BY_ALL, audio.allowedCapturePolicy)
        assertEquals(AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO, audio.spatializationBehavior)

        // A target of 7 is a Handler bound to the main looper.
        assertEquals(Looper.getMainLooper(), (ResultAdapter(7).target as Handler).looper)
    }
}
