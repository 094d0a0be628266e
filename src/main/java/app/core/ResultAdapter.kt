/*
 * Lets one object play one of several roles: it implements many callback, factory, subtitle and
 * listener interfaces, and each instance carries an integer kind plus one untyped target set by
 * whichever constructor built it. Each method casts target to the type it needs, so a method
 * should only be called on an instance built for its role, or the cast fails at run time.
 * Interface methods shared by several roles (accept, get, onSuccess, onFailure, toString) branch
 * on kind. The consent methods and toString share the EnumMap held in target, and setProductList
 * replaces target after construction. The two companion helpers use no instance state.
 */
package app.core

import android.media.AudioAttributes
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import androidx.datastore.preferences.protobuf.m0_2
import androidx.work.impl.WorkDatabase
import app.core2.MultiTypeHandler
import audio.AudioAttributesSpec
import audio.AudioAttributesV29
import audio.AudioAttributesV32
import base.EventCallback
import base.ServiceComponent
import base.SettingHolder
import base.TaskRunnable
import camerainfo.CameraInfoInternal
import cameracore.CameraInfoUnavailableException
import cameracore.UseCaseChecks
import collection.ImmutableSortedSet
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.internal.play_billing.r_2
import com.google.android.gms.tasks.TaskCompletionSource
import common.CurrentTimeProvider
import components.DependencyHolder
import components.InnerComponent
import components.WrappedComponent
import concurrent.Completer
import concurrent.Resolver
import crashutil.CommonUtils
import deps.ComponentDependency
import errors.UnexpectedValueError
import features.GroupableFeature
import files.FileStore
import futures.FutureCallback
import futures.FutureChain
import helpers.CommonHelpers
import helpers.IterableHelpers
import helpers.ListHelpers
import inject.Factory
import inject.InstanceFactory
import inject.Provider
import io.flutter.embedding.engine.renderer.j_2
import json.JsonEncoderConfig
import json.JsonObjectEncoderContext
import measurement.ConsentSource
import measurement.ConsentType
import measurement.EventLogger
import measurement.LogForwarder
import measurement.LogLevelWriter
import measurement.MeasurementController
import measurement.MeasurementService
import mediautil.Assertions
import mediautil.Util
import model.DocumentKeys
import options.ApiOptions
import org.json.JSONException
import org.json.JSONObject
import quirks.QuirkRegistry
import recaptcha.RecaptchaCallback
import recaptcha.RecaptchaClient
import recaptcha.RecaptchaServiceProxy
import recaptchadata.RecaptchaRequestData
import remote.ParcelHelper
import remote.PrimaryServiceClient
import remote.PrimaryServiceProxy
import remote.SecondaryServiceClient
import remote.SecondaryServiceProxy
import remote.TaskResultCallback
import rendering.RendererHolder
import rendering.RendererListener
import requests.PrimaryRequest
import requests.SecondaryRequest
import resolution.FeatureGroupResolution
import resolution.RequiredUseCaseMissing
import resolution.ResolvedFeatureGroup
import resolution.UnsupportedFeatureGroup
import settings.Settings
import settings.SettingsJsonTransform
import subtitles.Subtitle
import sync.SyncEngineHost
import tasks.CompletionTask
import transforms.DefaultSettingsTransform
import usecases.ResolvedFeatures
import usecases.UseCaseType
import util.Compat
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.StringWriter
import java.util.Collections
import java.util.EnumMap
import java.util.Locale

class ResultAdapter : FutureCallback, RemoteCall<Any, Any?>, EventCallback, Subtitle, Factory, Resolver,
    EventLogger, RendererListener {

    /**
     * Fixed at construction. accept, get, onSuccess, onFailure and toString branch on it, and the
     * single-argument constructor uses it to choose the starting target.
     */
    @JvmField
    val kind: Int

    /**
     * The one object this instance works on. Its type follows from the constructor used, or from
     * setProductList. Methods cast it without checking, so it must match the method being called.
     */
    @JvmField
    var target: Any? = null

    /**
     * Sets only kind. target stays null, so getJpegLength skips its search and returns the full
     * array length.
     */
    constructor(kind: Int, ignored: Boolean) {
        this.kind = kind
    }

    /**
     * The api argument is not kept; only options becomes the target.
     */
    constructor(api: com.google.android.gms.common.api.i?, options: ApiOptions?, kind: Int) {
        this.kind = kind
        this.target = options
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Copies into a new EnumMap so that later setConsent and setConsentStatus calls leave the
     * caller's map unchanged. Kind 21 makes toString encode this map.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) {
        this.kind = 21
        val copy = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        this.target = copy
        copy.putAll(map)
    }

    constructor(workDatabase: WorkDatabase) {
        this.kind = 16
        this.target = workDatabase
    }

    /**
     * Points target at the cached settings file under the store's root directory, which
     * readCachedSettings reads later. The file does not have to exist yet.
     */
    constructor(fileStore: FileStore) {
        this.kind = 3
        this.target = File(fileStore.rootDir, "com.crashlytics.settings.json")
    }

    /**
     * Kind 21 starts an empty consent map and kind 25 stores the quirk from the registry.
     * getJpegLength only checks that this quirk is non-null. Any other kind stores a handler on
     * the main looper.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            21 -> this.target = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            25 -> this.target = QuirkRegistry.instance.get(LargeJpegImageQuirk::class.java)
            else -> this.target = Compat.newHandler(Looper.getMainLooper())
        }
    }

    /**
     * The platform builder gets the spec's content type, flags and usage. The version-gated
     * helpers then run only on API 29 and up and on API 32 and up, in that order, before build.
     */
    constructor(spec: AudioAttributesSpec) {
        this.kind = 12
        val builder = AudioAttributes.Builder()
            .setContentType(spec.contentType)
            .setFlags(spec.flags)
            .setUsage(spec.usage)
        val sdkInt = Util.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.Q) {
            AudioAttributesV29.apply(builder, 1)
        }
        if (sdkInt >= Build.VERSION_CODES.S_V2) {
            AudioAttributesV32.apply(builder, 0)
        }
        this.target = builder.build()
    }

    companion object {

        /**
         * The result is never empty. For example, capabilities with internet over Wi-Fi and VPN
         * give [wifi, vpn], internet with none of the listed transports gives [other], and null
         * gives [none].
         */
        @JvmStatic
        fun getTransportNames(capabilities: NetworkCapabilities?): ArrayList<String> {
            val list = ArrayList<String>()
            // Without the internet capability the result is just "none"; the transports are not
            // looked at.
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                // Wi-Fi and Wi-Fi Aware both report as "wifi", once. Names are added in a fixed
                // order.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                ) {
                    list.add("wifi")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    list.add("ethernet")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    list.add("vpn")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    list.add("mobile")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    list.add("bluetooth")
                }
                // The satellite transport is checked only on API 35 and newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE)
                ) {
                    list.add("satellite")
                }
                // Internet was already required to reach this branch, so an empty list here always
                // becomes [other].
                if (list.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    list.add("other")
                }
            } else {
                list.add("none")
                return list
            }
            if (list.isEmpty()) {
                list.add("none")
            }
            return list
        }

        // Returns the use cases a feature still needs, or null when they are bound.
        @JvmStatic
        fun validateUseCases(feature: GroupableFeature, list: List<UseCase>): RequiredUseCaseMissing? {
            val hasImageCapture = list.any { it is ImageCaptureUseCase }
            // Preview and video capture meet the same requirement, so either one is enough.
            val hasPreviewOrVideo = list.any { it is PreviewUseCase || UseCaseChecks.isVideoCapture(it) }

            // Feature types with ordinal 0 to 2 need a preview or video capture, ordinal 3 needs
            // image capture, and any other ordinal throws UnexpectedValueError. For example, an
            // ordinal-3 feature with only a preview bound gets RequiredUseCaseMissing naming
            // IMAGE_CAPTURE.
            val useCaseText: String? = when (feature.getType().ordinal) {
                0, 1, 2 -> if (hasPreviewOrVideo) null else "${UseCaseType.PREVIEW} or ${UseCaseType.VIDEO_CAPTURE}"
                3 -> if (hasImageCapture) null else UseCaseType.IMAGE_CAPTURE.toString()
                else -> throw UnexpectedValueError(6, 0.toByte())
            }
            if (useCaseText != null) {
                return RequiredUseCaseMissing(useCaseText, feature)
            }
            return null
        }
    }

    /**
     * Undoes setRenderer by clearing the renderer on the same holder.
     */
    override fun clearRenderer() {
        (target as RendererHolder).renderer = null
    }

    override fun logEvent(appId: String?, name: String?, params: Bundle?) {
        val controller = target as MeasurementController
        // Events with a null or empty appId are never scheduled. An error goes to the service log
        // if the controller has a service; otherwise the event is dropped without a log.
        if (TextUtils.isEmpty(appId)) {
            val service = controller.service
            if (service != null) {
                val log = service.log
                MeasurementService.checkInitialized(log)
                log.error.logWithArg(name, "AppId not known when logging event")
            }
            return
        }
        // The queued TaskRunnable carries this adapter and the event data, so the event is handled
        // on the controller's worker thread and not on the caller's.
        controller.getScheduler().runOnWorker(TaskRunnable(this, appId, name, params, 12))
    }

    /**
     * Sends the request in target to a remote service and completes source through a callback
     * binder. Kinds 5 and 6 use the primary and secondary proxies with call codes 2 and 3. Every
     * other kind takes the hand-built parcel path.
     */
    override fun accept(client: Any, source: TaskCompletionSource<Any?>) {
        when (kind) {
            5 -> {
                val serviceClient = client as PrimaryServiceClient
                val callback = TaskResultCallback(0, source)
                val proxy = serviceClient.getService() as PrimaryServiceProxy
                val request = target as PrimaryRequest
                // The parcel comes from the proxy. The callback binder is written before the
                // request, and that order has to match what the remote method reads.
                val parcel = proxy.obtainData()
                parcel.writeStrongBinder(callback)
                ParcelHelper.writeParcelable(parcel, request)
                proxy.callRemote(parcel, 2)
            }

            6 -> {
                val serviceClient = client as SecondaryServiceClient
                val callback = TaskResultCallback(2, source)
                val proxy = serviceClient.getService() as SecondaryServiceProxy
                val request = target as SecondaryRequest
                val parcel = proxy.obtainData()
                parcel.writeStrongBinder(callback)
                ParcelHelper.writeParcelable(parcel, request)
                proxy.callRemote(parcel, 3)
            }

            else -> {
                val recaptchaClient = client as RecaptchaClient
                val request = target as RecaptchaRequestData
                val callback = RecaptchaCallback(0, source)
                val proxy = recaptchaClient.getService() as RecaptchaServiceProxy
                // This parcel is built by hand: interface token, callback binder, the int 1, and
                // then the request's own fields. The receiving side must read them in this same
                // order.
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken("com.google.android.gms.recaptchabase.internal.IRecaptchaBaseService")
                parcel.writeStrongBinder(callback)
                parcel.writeInt(1)
                request.writeToParcel(parcel, 0)
                proxy.callRemote(parcel, 2)
            }
        }
    }

    /**
     * The subtitle has a single event at time 0. Any time before 0 points to index 0, and from 0
     * on there is no later event, returned as -1.
     */
    override fun getNextEventTimeIndex(timeUs: Long): Int {
        return if (timeUs < 0L) 0 else -1
    }

    /**
     * Encodes o with the encoders and null handling from the JsonEncoderConfig in target. An
     * IOException is swallowed, so the caller gets whatever text was written before the failure,
     * possibly an empty string.
     */
    fun toJsonString(o: Any?): String {
        val writer = StringWriter()
        try {
            val config = target as JsonEncoderConfig
            val context = JsonObjectEncoderContext(
                writer,
                config.objectEncoders,
                config.valueEncoders,
                config.fallbackEncoder,
                config.ignoreNullValues
            )
            context.add(o)
            // The context is closed and its writer flushed before the StringWriter is read, so
            // buffered output is included.
            context.close()
            context.jsonWriter.flush()
        } catch (ignored: IOException) {
        }
        return writer.toString()
    }

    /**
     * Only kind 0 reacts to failure, by closing the resource in target. Other kinds ignore
     * failures.
     */
    override fun onFailure(throwable: Throwable) {
        when (kind) {
            0 -> (target as CloseableResource).close()
        }
    }

    /**
     * The only event is at index 0, at time 0. Any other index fails the argument check.
     */
    override fun getEventTime(index: Int): Long {
        Assertions.checkArgument(index == 0)
        return 0L
    }

    // Tries the optional features in priority order, keeping the first supported combination.
    fun resolveFeatureGroup(
        config: SessionConfig,
        optionalFeatures: ArrayList<*>,
        index: Int,
        chosenFeatures: List<*>
    ): FeatureGroupResolution {
        // Base case: each optional feature has been either taken or skipped. With optional [A, B],
        // the calls try {A,B}, then {A}, then {B}, then {}, and return the first that resolves.
        // Earlier features therefore win, and n optional features can need up to 2^n checks.
        if (index >= optionalFeatures.size) {
            val features = config.features
            // Sizes the set for the required and the chosen features.
            val capacity = features.size + chosenFeatures.size
            // The LinkedHashSet keeps the required features first and the chosen ones after them,
            // in order, and drops duplicates.
            val set = LinkedHashSet<Any?>(CommonHelpers.mapCapacity(capacity))
            set.addAll(features)
            IterableHelpers.addAllTo(chosenFeatures, set)
            m0_2.d(
                "DefaultFeatureGroupResolver",
                "getFeatureListResolvedByPriority: features = " + set + ", useCases = " + config.useCases
            )
            val cameraInfo = target as CameraInfoInternal
            val resolvedFeatures = ResolvedFeatures(set)
            // Each feature must pass its own support check before the whole group is checked
            // together.
            for (item in set) {
                val feature = item as GroupableFeature
                if (!feature.isSupported(config, cameraInfo)) {
                    m0_2.d("CameraInfoInternal", "$feature is not supported.")
                    return UnsupportedFeatureGroup.INSTANCE
                }
            }
            // Either exception from the group check counts as unsupported. The caller then moves
            // on to the next combination instead of failing.
            try {
                CommonHelpers.requireFeatureGroupSupported(cameraInfo, config, resolvedFeatures)
            } catch (e: IllegalArgumentException) {
                m0_2.e(
                    "CameraInfoInternal",
                    "CameraInfoInternal.isResolvedFeatureGroupSupported failed",
                    e
                )
                return UnsupportedFeatureGroup.INSTANCE
            } catch (e: CameraInfoUnavailableException) {
                m0_2.e(
                    "CameraInfoInternal",
                    "CameraInfoInternal.isResolvedFeatureGroupSupported failed",
                    e
                )
                return UnsupportedFeatureGroup.INSTANCE
            }
            return ResolvedFeatureGroup(ResolvedFeatures(set))
        }
        val next = index + 1
        // First tries with the current optional feature added. The feature is skipped below only
        // if that attempt gives no resolved group.
        val resolvedGroup = resolveFeatureGroup(
            config, optionalFeatures, next, ListHelpers.plusElement(chosenFeatures, optionalFeatures[index])
        )
        if (resolvedGroup is ResolvedFeatureGroup) {
            return resolvedGroup
        }
        return resolveFeatureGroup(config, optionalFeatures, next, chosenFeatures)
    }

    /**
     * Kind 13 wraps the dependency held by an InstanceFactory. Every other kind asks the Provider
     * in target for a component. A new wrapper is made on each call.
     */
    override fun get(): Any {
        return when (kind) {
            13 -> {
                val dependency = (target as InstanceFactory).instance as ComponentDependency
                DependencyHolder(dependency)
            }

            else -> {
                val inner = (target as Provider).get() as InnerComponent
                WrappedComponent(inner)
            }
        }
    }

    fun resolveFeatures(targetId: Int): ImmutableSortedSet {
        val state = (target as SyncEngineHost).getState()
        val views = state.queryViews
        val queriesByTarget = state.queriesByTarget
        val resolution = state.limboResolutions.get(targetId)
        var keys: ImmutableSortedSet
        // A limbo resolution that has received its document yields just that key. Otherwise the
        // result is the union of the synced documents of every query view mapped to the target, or
        // the empty set if there are none.
        if (resolution != null && resolution.receivedDocument) {
            keys = DocumentKeys.EMPTY_SET.insert(resolution.key)
        } else {
            keys = DocumentKeys.EMPTY_SET
            if (queriesByTarget.containsKey(targetId)) {
                for (query in queriesByTarget.get(targetId)!!) {
                    if (views.containsKey(query)) {
                        var other = views.get(query)!!.view.syncedDocuments
                        // Merge the smaller set into the larger one.
                        if (keys.map.size() >= other.map.size()) {
                            val swap = other
                            other = keys
                            keys = swap
                        }
                        // After the swap, keys is the smaller set. For example, sizes 5 and 2
                        // swap, so only two inserts go into the five-key set. insert returns the
                        // updated set, which is reassigned.
                        for (key in keys) {
                            other = other.insert(key)
                        }
                        keys = other
                    }
                }
            }
        }
        return keys
    }

    // Looks for the end-of-image marker after the start-of-scan segment to trim trailing bytes.
    fun getJpegLength(bytes: ByteArray): Int {
        // The search needs a non-null target plus one of three conditions: the brand and model
        // check, the quirk's e() check, or an array over 10,000,000 bytes. Otherwise the full
        // length is returned.
        if (target != null && ("Samsung".equals(Build.BRAND, ignoreCase = true)
                    && LargeJpegImageQuirk.a.contains(Build.MODEL.uppercase(Locale.US))
                    || LargeJpegImageQuirk.e()
                    || bytes.size > 10000000)
        ) {
            var end = -1
            // Walks segments from offset 2. Each one needs 0xFF at offset, and its big-endian
            // 16-bit length is read from offset+2 and offset+3. For example, length bytes 0x00
            // 0x10 at offset 2 move the next read to 2 + 16 + 2 = 20.
            var offset = 2
            loop@ while (offset + 4 <= bytes.size) {
                // A missing 0xFF where a marker is expected stops the walk with end still -1, so
                // the full length is returned.
                if (bytes[offset] != 0xFF.toByte()) {
                    break
                }
                var position = offset + 2
                val segmentLength = (bytes[position].toInt() and 0xFF) shl 8 or (bytes[offset + 3].toInt() and 0xFF)
                if (bytes[offset + 1] == 0xDA.toByte()) {
                    // Moves one byte at a time from offset+2, looking for the pair 0xFF 0xD9, and
                    // sets end just past it. Reaching the array end first stops the search.
                    while (true) {
                        val candidate = position + 2
                        if (candidate > bytes.size) {
                            break@loop
                        }
                        if (bytes[position] == 0xFF.toByte() && bytes[position + 1] == 0xD9.toByte()) {
                            end = candidate
                            break@loop
                        }
                        position++
                    }
                }
                // Only segments other than the scan segment get here, since the scan branch always
                // leaves the outer loop.
                offset += segmentLength + 2
            }
            // For example, a 1000-byte array with 0xFF 0xD9 at 900 and 901 returns 902, dropping
            // the 98 bytes after it.
            if (end != -1) {
                return end
            }
            return bytes.size
        }
        return bytes.size
    }

    override fun getCues(timeUs: Long): List<*> {
        // The cue list in target applies from time 0 on. Earlier times get an empty list.
        return if (timeUs >= 0L) (target as List<*>) else Collections.EMPTY_LIST
    }

    override fun attachCompleter(completer: Completer): Any {
        val chain = target as FutureChain
        // A chain accepts only one completer. A second call fails this state check before anything
        // is replaced.
        Compat.checkState("The result can only set once!", chain.completer == null)
        chain.completer = completer
        return "FutureChain[$chain]"
    }

    @Throws(JSONException::class)
    fun parseSettings(jsonObject: JSONObject): Settings {
        val version = jsonObject.getInt("settings_version")
        val transform: SettingsJsonTransform
        // Only settings_version 3 uses MultiTypeHandler. Any other version logs an error and uses
        // DefaultSettingsTransform. A missing settings_version makes getInt throw JSONException.
        if (version != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + version
                        + ". Using default settings values.",
                null
            )
            transform = DefaultSettingsTransform(1)
        } else {
            transform = MultiTypeHandler(1)
        }
        // The CurrentTimeProvider in target is handed to whichever transform was chosen.
        return transform.buildFromJson(target as CurrentTimeProvider, jsonObject)
    }

    fun readCachedSettings(): JSONObject? {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var inputStream: FileInputStream? = null
        try {
            val settingsFile = target as File
            // A missing file returns null and writes no error log. Read or parse failures below
            // are logged and also return null.
            if (!settingsFile.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
                return null
            }
            inputStream = FileInputStream(settingsFile)
            val jsonString = CommonUtils.streamToString(inputStream)
            return JSONObject(jsonString)
        } catch (exception: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", exception)
            return null
        } finally {
            // Runs on every path, including the early return, where inputStream is still null.
            CommonUtils.closeOrLog(inputStream, "Error while closing settings cache file.")
        }
    }

    override fun onResume() {
    }

    override fun onSuccess(o: Any?) {
        // Kind 0 ignores success and only acts on failure. Every other kind runs the
        // CompletionTask in target.
        when (kind) {
            0 -> {
            }

            else -> {
                (target as CompletionTask).run()
            }
        }
    }

    /**
     * Matches the single event at time 0 that getEventTime and getNextEventTimeIndex assume.
     */
    override fun getEventTimeCount(): Int {
        return 1
    }

    fun setProductList(arrayList: ArrayList<*>) {
        if (arrayList.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }
        val productTypes = HashSet<Any?>()
        for (item in arrayList) {
            val product = item as billing.Product
            // play_pass_subs products are left out of the type check, so they may sit alongside
            // any one other type. Two products of one type plus a play_pass_subs product pass;
            // products of two other types throw.
            if ("play_pass_subs" != product.productType) {
                productTypes.add(product.productType)
            }
        }
        if (productTypes.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        // Replaces the previous target. Only a list that passed both checks gets here.
        this.target = r_2.m(arrayList)
    }

    fun setEnabled(enabled: Boolean) {
        val holder = this.target as SettingHolder
        holder.store.setFlag(holder.settingKey, enabled)
    }

    fun logMessage(
        level: Int,
        message: String?,
        args: List<*>,
        isServiceSide: Boolean,
        isLocal: Boolean
    ) {
        // Picks a writer from level minus one: 0 verbose, 1 an error writer, 3 info, 4 a warning
        // writer, and anything else, including level 3, debug. For example, level 5 with
        // isServiceSide and isLocal both false picks warningRemote.
        val component: ServiceComponent = target as LogForwarder
        val log = (component.owner as MeasurementService).log
        MeasurementService.checkInitialized(log)
        val writer: LogLevelWriter = when (level - 1) {
            0 -> log.verbose
            // Service-side takes priority over non-local, and non-local over local. The warning
            // branch below uses the same order.
            1 -> if (isServiceSide) {
                log.errorFromService
            } else if (!isLocal) {
                log.errorRemote
            } else {
                log.error
            }

            3 -> log.info
            4 -> if (isServiceSide) {
                log.warningFromService
            } else if (!isLocal) {
                log.warningRemote
            } else {
                log.warning
            }

            else -> log.debug
        }

        // Up to three arguments go to the matching writer call, which takes the message first in
        // the three-argument case. With zero or more than three arguments, only the message is
        // logged.
        when (args.size) {
            1 -> writer.logWithArg(args[0], message)
            2 -> writer.logWithArgs(args[0], args[1], message)
            3 -> writer.logWithThreeArgs(message, args[0], args[1], args[2])
            else -> writer.log(message)
        }
    }

    // Maps the numeric consent priority to the source that set it.
    @Suppress("UNCHECKED_CAST")
    fun setConsentStatus(type: ConsentType, value: Int) {
        // Both -20 and 0 map to API. Any other unlisted value stores UNSET, overwriting an earlier
        // source for that type. For example, 30 stores INITIALIZATION.
        val source: ConsentSource = when (value) {
            -30 -> ConsentSource.TCF
            -20 -> ConsentSource.API
            -10 -> ConsentSource.MANIFEST
            0 -> ConsentSource.API
            30 -> ConsentSource.INITIALIZATION
            else -> ConsentSource.UNSET
        }
        (this.target as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    /**
     * For kind 21, the output is "1" followed by one code per ConsentType in declaration order,
     * using UNSET's code for types without an entry. Its length is therefore one more than the
     * number of types.
     */
    @Suppress("UNCHECKED_CAST")
    override fun toString(): String {
        when (kind) {
            21 -> {
                val stringBuilder = StringBuilder("1")
                for (type in ConsentType.values()) {
                    val source = (target as EnumMap<ConsentType, ConsentSource>).get(type) ?: ConsentSource.UNSET
                    stringBuilder.append(source.code)
                }
                return stringBuilder.toString()
            }

            else -> {
                return super.toString()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun setConsent(type: ConsentType, source: ConsentSource) {
        // Writes directly into the shared consent map, so it needs an instance whose target is
        // that EnumMap.
        val map = this.target as EnumMap<ConsentType, ConsentSource>
        map.put(type, source)
    }

    /**
     * Stores the renderer on the holder in target. clearRenderer sets it back to null.
     */
    override fun setRenderer(renderer: j_2?) {
        (target as RendererHolder).renderer = renderer
    }
}
