/*
 * Tests for DispatchRunnable, which takes an opcode, a target and an argument and, when run, acts
 * on the target with the argument according to the opcode. Each test builds its targets directly
 * and runs one or more opcodes through the run helper. It then checks the effect: stored values,
 * emptied collections, completed tasks or logged lines. Tasks are awaited on a worker thread, and
 * logs are read from ShadowLog.
 */
package com.valsaza.webrtc.utils

import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import android.view.Surface
import ba.g_2
import ba.q_2
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import e0.x_2
import e0.z_2
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    /**
     * Builds a fresh runnable and runs it synchronously on the calling thread.
     */
    private fun run(opcode: Int, target: Any?, argument: Any?) = DispatchRunnable(opcode, target, argument).run()

    /** The task's result, or the exception that awaiting it threw, waited for off the main thread. */
    private fun awaitOffMain(task: Task<*>): Any? {
        var outcome: Any? = null
        // Tasks.await throws IllegalStateException on the main thread, where Robolectric tests
        // run, so a worker thread waits instead. join makes the outcome visible here. An exception
        // is returned rather than thrown, so the test can inspect its cause.
        thread { outcome = try { Tasks.await(task) } catch (e: Exception) { e } }.join()
        return outcome
    }

    /**
     * Messages ShadowLog captured for the tag, in the order they were logged.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun pluginResultsReachTheirResultOrSink() {
        val result = q_2()
        // Opcode 0 hands the argument to the wrapped result, whose value then reads "a".
        run(0, AnyThreadResult(result), "a")
        assertEquals("a", result.value)
        val events = mutableListOf<Any?>()
        val sink = g_2 { events.add(it) }
        run(1, AnyThreadSink(sink), 1)
        // Opcodes 1 and 26 reach the same sink, one through the wrapper and one directly; events
        // keep the call order.
        run(26, sink, "b")
        assertEquals(listOf(1, "b"), events)
        val plugin = q_2()
        run(20, U3.a_2(plugin), 2)
        assertEquals(2, plugin.value)
    }

    @Test
    fun registryRemovalWaitsForTheLockAndRejectsNull() {
        val registry = B2.j_2()
        registry.d["key"] = "value"
        registry.c.add("key")
        // The test thread holds the lock of registry.e.a while the removal thread runs. After a
        // 200 ms join the key is still queued, showing that opcode 2 waits for that lock.
        // synchronized returns the thread, so it can be joined after the lock is released.
        val removal = synchronized(registry.e.a) {
            thread { run(2, registry, "key") }.also {
                it.join(200)
                assertTrue(registry.c.contains("key"))
            }
        }
        // Once the lock is free the removal finishes: the key leaves both the map and the queue
        // and is recorded as released.
        removal.join()
        assertTrue(registry.d.isEmpty() && registry.c.isEmpty())
        assertTrue(K8.c_2.c.released.contains("key"))
        registry.c.add("kept")
        // A null key throws NullPointerException and leaves the other queued key in place.
        assertTrue(runCatching { run(2, registry, null) }.exceptionOrNull() is NullPointerException)
        assertEquals(listOf("kept"), registry.c.toList())
    }

    @Test
    fun requestIsDeliveredToItsComponent() {
        val owner = d.j_2()
        val request = d.s_2()
        // Opcode 3 appends the request to the owner's list.
        run(3, owner, request)
        assertEquals(listOf(request), owner.b)
    }

    @Test
    fun appCheckTokenIsStoredAndRestoredByType() {
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("app_check", 0)
        // The storage reads the named preferences through the supplied lambda, so the test can
        // edit the same file directly.
        val storage = d7.i(m7.k_2 { preferences })
        // Opcode 5 saves the token's three fields; a second instance over the same storage then
        // reads them back with opcode 4.
        run(5, d7.f_2(storage), d7.b_2("token", 5L, 60L))
        val restored = d7.f_2(storage)
        val read = TaskCompletionSource<Void>()
        run(4, restored, read)
        assertEquals(listOf("token", 5L, 60L), restored.m.let { listOf(it.a, it.b, it.c) })
        // trySetResult returns false, which shows the read already completed the task.
        assertFalse(read.trySetResult(null))

        // With the type marked unknown, the restored token's first field holds the whole stored
        // JSON, receivedAt and expiresIn included.
        preferences.edit().putString("com.google.firebase.appcheck.TOKEN_TYPE", "UNKNOWN_APP_CHECK_TOKEN").commit()
        run(4, restored, TaskCompletionSource<Void>())
        assertEquals("{\"token\":\"token\",\"receivedAt\":5,\"expiresIn\":60}", restored.m.a)

        val previous = restored.m
        // An unrecognized type leaves the previous token in place, clears the preferences and
        // still completes the task. The failed enum lookup is logged.
        preferences.edit().putString("com.google.firebase.appcheck.TOKEN_TYPE", "OTHER").commit()
        val failed = TaskCompletionSource<Void>()
        run(4, restored, failed)
        assertSame(previous, restored.m)
        assertTrue(preferences.all.isEmpty())
        assertFalse(failed.trySetResult(null))
        assertTrue(logged("StorageHelper").single().contains("[OTHER] with exception: No enum constant"))
    }

    @Test
    fun encoderCallbacksUpdateTheEncoderAndObservers() {
        val encoder = z_2()
        val output = e0.r_2()
        val input = x0.h_2()
        encoder.n.add(output)
        encoder.m.add(input)
        // Opcodes 6 and 8 remove the given output and input from the encoder's lists.
        run(6, encoder, output)
        run(8, encoder, input)
        assertTrue(encoder.n.isEmpty() && encoder.m.isEmpty())
        val callback = x_2(encoder)
        // A direct executor runs opcode 7's work on this thread, so the callback's flag is already
        // set when run returns.
        run(7, Executor { it.run() }, callback)
        assertTrue(callback.j)

        val seen = mutableListOf<Any>()
        val observer = G.x0_2 { seen.add(it) }
        val value = Z.b_2()
        // Opcode 9 takes a map entry and delivers the value to its key, while opcode 11 takes the
        // observer itself; both reach the same list.
        run(9, mapOf(observer to "unused").entries.single(), value)
        run(11, observer, value)
        assertEquals(listOf(value, value), seen)
        val observable = e0.v_2()
        observable.a_3[observer] = "registered"
        // Opcode 10 removes the observer from the observable's map.
        run(10, observable, observer)
        assertTrue(observable.a_3.isEmpty())

        val surfaces = mutableListOf<Surface>()
        val surface = Surface(SurfaceTexture(0))
        // Opcode 16 passes the surface to the consumer; the surface is released after the check.
        run(16, e0.k_2 { surfaces.add(it) }, surface)
        assertEquals(listOf(surface), surfaces)
        surface.release()
    }

    private class Recorder : e0.m_2 {
        val received = mutableListOf<Any>()
        /**
         * Records the a field of each config and each data object, so the test sees both
         * forwarding paths in call order.
         */
        override fun u(config: Q.m_2) { received.add(config.a) }
        override fun l(data: e0.i) { received.add(data) }
    }

    @Test
    fun formatChangeIsForwardedWithTimeLapseOnlyInActiveStates() {
        // Direct executor, a recorder as the callback, state 2 with flag c set and a time-lapse
        // value of 30: the setup under which format changes are forwarded.
        val encoder = z_2().apply { G = 2; c = true; d = e0.c_2(30); u = Recorder(); v = Executor { it.run() } }
        val format = MediaFormat()
        val data = e0.i()
        run(13, x_2(encoder), format)
        run(15, encoder.u, data)
        assertEquals(listOf(format, data), (encoder.u as Recorder).received)
        // The forwarded format gains the time-lapse-fps key, set from e0.c_2(30).
        assertEquals(30, format.getInteger("time-lapse-fps"))

        // Three calls that forward nothing: state 1, a callback whose j flag is already set, and
        // state 3 with an executor that rejects work. The recorder keeps its two entries, and the
        // Encoder tag holds exactly two messages.
        encoder.G = 1
        run(13, x_2(encoder), MediaFormat())
        run(13, x_2(encoder).apply { j = true }, MediaFormat())
        encoder.G = 3
        encoder.v = Executor { throw RejectedExecutionException() }
        run(13, x_2(encoder), MediaFormat())
        assertEquals(2, (encoder.u as Recorder).received.size)
        assertEquals(
            listOf("Receives onOutputFormatChanged after codec is reset.", "Unable to post to the supplied executor."),
            logged("Encoder"))
        encoder.G = 0
        // State 0 makes the call throw with the message "Unknown state: null".
        assertEquals("Unknown state: null", runCatching { run(13, x_2(encoder), MediaFormat()) }.exceptionOrNull()?.message)
    }

    @Test
    fun codecErrorMovesActiveEncodersToErrorAndRejectsUnknownStates() {
        val error = ReflectionHelpers.callConstructor(MediaCodec.CodecException::class.java,
            ClassParameter.from(Int::class.java, 0), ClassParameter.from(Int::class.java, 0),
            ClassParameter.from(String::class.java, "codec failed"))
        val configured = z_2()
        // From the default state, opcode 12 leaves G at 1; from state 2 it moves G to 8 and keeps
        // the exception as error.
        run(12, x_2(configured), error)
        assertEquals(1, configured.G)
        val started = z_2().apply { G = 2 }
        run(12, x_2(started), error)
        assertEquals(8, started.G)
        assertSame(error, started.error)
        val unknown = z_2().apply { G = 10 }
        // State 10 is rejected with the same message as in the format test.
        assertEquals("Unknown state: null", runCatching { run(12, x_2(unknown), error) }.exceptionOrNull()?.message)
    }

    @Test
    fun playerAnalyticsEventsCarryTheirData() {
        val player = M1.D_2()
        val listener = O1.m_2(player)
        val format = F1.e0_2()
        // Opcode 17 sends the format as the single event under key 25.
        run(17, listener, format)
        assertSame(format, (player.a.c0.sent[25]!!.single() as M1.C_2).a)

        val period = Y1.E_2()
        player.a.h0.d.e = period
        val counters = M1.f_2()
        // Opcode 18 records the counters under key 1020, with the period set just before as the
        // event time.
        run(18, listener, counters)
        assertSame(period, player.a.h0.eventTimes[1020]!!.a)
        assertSame(counters, (player.a.h0.events[1020] as A.B_2).b)
    }

    @Test
    fun futureOutcomeReachesTheCallback() {
        val outcomes = mutableListOf<Any?>()
        val callback = object : O3.e {
            override fun onSuccess(value: Any?) { outcomes.add(value) }
            override fun onFailure(error: Throwable) { outcomes.add(error) }
        }
        val value = W.f_2()
        val failure = IOException()
        // Both futures are run before dispatch, so opcode 19 finds each outcome ready and calls
        // onSuccess or onFailure with it.
        val succeeded = K.b_2 { value }.apply { run() }
        val failed = K.b_2<W.f_2> { throw failure }.apply { run() }
        run(19, succeeded, callback)
        run(19, failed, callback)
        assertEquals(listOf(value, failure), outcomes)
    }

    @Test
    fun guardedSendStopsAfterItThrows() {
        val sends = mutableListOf<j4.u_2>()
        val request = j4.D_2()
        // Opcode 21 sends the request once, with the b flag false.
        run(21, j4.v_2 { sends.add(it) }, request)
        assertSame(request, sends.single().a)
        assertFalse(sends.single().b)
        // The error thrown by the send does not escape run. Afterward even a new sender records
        // nothing, so the stop outlives a single sender instance.
        run(21, j4.v_2 { throw OutOfMemoryError() }, request)
        run(21, j4.v_2 { sends.add(it) }, request)
        assertEquals(1, sends.size)
    }

    @Test
    fun cleanupDeletionAndCallableTasksCompleteWithTheOutcome() {
        var closed = false
        ja.m_2.Y["open"] = AutoCloseable { closed = true }
        val cleanup = TaskCompletionSource<Void>()
        // Opcode 22 closes and removes each entry of the static map, then completes the task with
        // null.
        run(22, ja.m_2(), cleanup)
        assertTrue(closed && ja.m_2.Y.isEmpty())
        assertNull(awaitOffMain(cleanup.task))
        ja.m_2.Y["broken"] = AutoCloseable { throw IOException() }
        val failedCleanup = TaskCompletionSource<Void>()
        // A failing close keeps its entry and fails the task; Tasks.await wraps the IOException in
        // an ExecutionException.
        run(22, ja.m_2(), failedCleanup)
        assertEquals(setOf("broken"), ja.m_2.Y.keys)
        assertTrue((awaitOffMain(failedCleanup.task) as ExecutionException).cause is IOException)
        // The map is static, so it is emptied here so that later tests start with it empty.
        ja.m_2.Y.clear()

        T6.h_2("secondary")
        // Running opcode 23 twice for the same name completes both tasks with Unit; afterward,
        // looking the name up throws IllegalStateException.
        val deletions = List(2) { TaskCompletionSource<Unit>().also { run(23, "secondary", it) } }
        assertEquals(listOf(Unit, Unit), deletions.map { awaitOffMain(it.task) })
        assertTrue(runCatching { T6.h_2.f("secondary") }.exceptionOrNull() is IllegalStateException)

        val computed = TaskCompletionSource<Any>()
        // Opcode 25 runs the callable and completes the task with its value or its exception.
        run(25, l8.q_2 { 7 }, computed)
        assertEquals(7, awaitOffMain(computed.task))
        val failed = TaskCompletionSource<Any>()
        run(25, l8.q_2 { throw IOException() }, failed)
        assertTrue((awaitOffMain(failed.task) as ExecutionException).cause is IOException)
    }

    @Test
    fun intentReachesItsHandler() {
        val intents = mutableListOf<Intent>()
        val intent = Intent("open")
        // Opcode 24 passes the intent to the handler.
        run(24, N5.K0 { intents.add(it) }, intent)
        assertEquals(listOf(intent), intents)
    }

    @Test
    fun crashReportCallsReplyWithResults() {
        val core = o7.b_2.Core(true)
        o7.b_2(core)
        // Resolving h.p with true before the calls gives opcode 27 a value to reply with.
        core.h.p.setResult(true)
        val replies = mutableListOf<Result<Any?>>()
        val callback = object : ja.i {
            override fun invoke(result: Result<Any?>) { replies.add(result) }
        }
        // Two opcode 27 calls on a worker thread reply true, then false; the same call on the main
        // thread replies with IllegalStateException.
        thread { repeat(2) { run(27, callback, la.e()) } }.join()
        run(27, callback, la.e())
        // Opcodes 28 and 29 reply true and Unit.
        run(28, callback, la.e())
        run(29, callback, la.e())
        assertEquals(listOf(Result.success(true), Result.success(false)), replies.take(2))
        assertTrue(replies[2].exceptionOrNull() is IllegalStateException)
        assertEquals(listOf(Result.success(true), Result.success(Unit)), replies.drop(3))
        // q is already complete after the calls, and two WARN entries are logged under the
        // crash-reporting tag.
        assertFalse(core.h.q.trySetResult(true))
        assertEquals(listOf(Log.WARN, Log.WARN), ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.type })
    }
}
