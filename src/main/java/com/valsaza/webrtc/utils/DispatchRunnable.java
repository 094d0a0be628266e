/*
 * Packs an opcode, a target and an argument into one Runnable so that a single class can serve as
 * many small deferred callbacks. The run method casts target and argument to the types that opcode
 * expects, performs one action and returns at once. The cases remove entries from shared
 * collections, read and write a stored App Check token in SharedPreferences, react to MediaCodec
 * callbacks according to the encoder state, forward values to result callbacks, and complete
 * TaskCompletionSource objects with a result or an exception. Case 13 builds a new instance with
 * opcode 14 and posts it to an executor, so one runnable can chain into another.
 */
package com.valsaza.webrtc.utils;

import A.B_2;

import B2.j_2;

import F1.e0_2;

import G.x0_2;

import K8.c_2;

import M1.D_2;

import N1.e;

import N5.K0;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import androidx.datastore.preferences.protobuf.m0_2;

import ba.g_2;

import com.google.android.gms.internal.play_billing.H0;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import d.d_2;
import d.s_2;

import d7.f_2;
import d7.i;

import e0.m_2;
import e0.r_2;
import e0.v_2;
import e0.x_2;

import ga.i0_2;

import j4.u_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import kotlin.Unit;

import l8.q_2;

import m5.C_2;

import m7.k_2;

import org.json.JSONException;
import org.json.JSONObject;

import t.z_2;

import x0.h_2;

/** Runs one of several deferred callbacks, selected by the opcode, on a target with an argument. */
public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch taken by run; any value not matched by cases 0 to 28 goes to the default
     * branch.
     */
    public final int opcode;

    /**
     * Cast in run to the type the opcode expects, so a mismatched pairing fails with
     * ClassCastException only when run executes.
     */
    public final Object target;

    public final Object argument;

    /**
     * Stores the three values unchanged and checks nothing, so the opcode and the payload types
     * must already agree when the object is built.
     */
    public DispatchRunnable(int opcode, Object target, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Assigned only in case 5; it stays null there if JSON serialization fails, and whatever
        // it holds is what case 5 writes to preferences.
        String serializedToken = null;
        switch (opcode) {
            case 0:
                AnyThreadResult.b((AnyThreadResult) target, argument);
                return;
            case 1:
                AnyThreadSink.a((AnyThreadSink) target, argument);
                return;
            case 2:
                {
                    j_2 registry = (j_2) target;
                    Object key = argument;
                    C_2.g(key);
                    // Removes the key from both the map and the queue and passes it to c_2.c.a
                    // while holding the monitor of registry.e.a, so other code synchronized on
                    // that object sees either all three steps or none.
                    synchronized (registry.e.a) {
                        ((HashMap) registry.d).remove(key);
                        ((ConcurrentLinkedQueue) registry.c).remove(key);
                        c_2.c.a(key);
                    }
                    return;
                }
            case 3:
                {
                    d.j_2 owner = (d.j_2) target;
                    s_2 request = (s_2) argument;
                    owner.a_3.a(new d_2(request, owner));
                    return;
                }
            case 4:
                {
                    f_2 provider = (f_2) target;
                    TaskCompletionSource completion = (TaskCompletionSource) argument;
                    i storage = provider.e;
                    String tag = i.b.b;
                    k_2 preferences = storage.a;
                    // Reads the type name and the token string under fixed preference keys; unless
                    // both are present the result is null and nothing is parsed.
                    String tokenType = ((SharedPreferences) preferences.get())
                            .getString("com.google.firebase.appcheck.TOKEN_TYPE", null);
                    String storedToken = ((SharedPreferences) preferences.get())
                            .getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null);
                    d7.b_2 token;
                    // Labelled blocks: break found leaves with token already set, while break
                    // missing or falling through ends at the assignment of null.
                    found: {
                        missing: {
                            if (tokenType != null && storedToken != null) {
                                try {
                                    int tokenTypeValue;
                                    // Maps the stored type name to 1 or 2 before passing it to
                                    // z_2.m; any other name throws IllegalArgumentException, which
                                    // the catch below handles.
                                    if (tokenType.equals("DEFAULT_APP_CHECK_TOKEN")) {
                                        tokenTypeValue = 1;
                                    } else {
                                        if (!tokenType.equals("UNKNOWN_APP_CHECK_TOKEN")) {
                                            throw new IllegalArgumentException("No enum constant com.google.firebase.appcheck.internal.StorageHelper.TokenType."
                                                    .concat(tokenType));
                                        }
                                        tokenTypeValue = 2;
                                    }
                                    int tokenTypeOrdinal = z_2.m(tokenTypeValue);
                                    // An ordinal of 0 is parsed with d7.b_2.c and 1 with d7.b_2.b;
                                    // any other ordinal falls through to the log line and yields
                                    // null.
                                    if (tokenTypeOrdinal == 0) {
                                        token = d7.b_2.c(storedToken);
                                        break found;
                                    }
                                    if (tokenTypeOrdinal == 1) {
                                        token = d7.b_2.b(storedToken);
                                        break found;
                                    }
                                } catch (IllegalArgumentException e) {
                                    // An unrecognised type is logged, both stored keys are removed
                                    // so the same bad entry is not read again, and the result is
                                    // null.
                                    Log.e(tag,
                                            H0.p("Failed to parse TokenType of stored token  with type [", tokenType,
                                            "] with exception: ").append(e.getMessage()).toString(), null);
                                    ((SharedPreferences) preferences.get()).edit()
                                            .remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                                            .remove("com.google.firebase.appcheck.TOKEN_TYPE").apply();
                                    break missing;
                                }
                                Log.e(tag, "Reached unreachable section in #retrieveAppCheckToken()", null);
                            }
                        }
                        token = null;
                    }
                    // A missing or unreadable token leaves provider.m as it was instead of
                    // clearing it.
                    if (token != null) {
                        provider.m = token;
                    }
                    // The task completes with null whether or not a token was found, so waiters
                    // are released even when nothing is stored.
                    completion.setResult(null);
                    return;
                }
            case 5:
                {
                    f_2 provider = (f_2) target;
                    d7.b_2 token = (d7.b_2) argument;
                    k_2 preferences = provider.e.a;
                    // The parameter is declared as d7.b_2, so this check is true for any non-null
                    // token and the JSON branch is the one taken for such values.
                    if (token instanceof d7.b_2) {
                        SharedPreferences.Editor editor = ((SharedPreferences) preferences.get()).edit();
                        try {
                            // Serializes the token value, receive time and expiry under the keys
                            // token, receivedAt and expiresIn, stored with the type
                            // DEFAULT_APP_CHECK_TOKEN that case 4 maps to value 1.
                            JSONObject object = new JSONObject();
                            object.put("token", token.a);
                            object.put("receivedAt", token.b);
                            object.put("expiresIn", token.c);
                            serializedToken = object.toString();
                        } catch (JSONException e) {
                            Log.e("d7.b", "Could not serialize token: " + e.getMessage());
                        }
                        // Both keys are written through one editor and applied together, so the
                        // token and its type stay paired when case 4 reads them.
                        editor.putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", serializedToken)
                                .putString("com.google.firebase.appcheck.TOKEN_TYPE", "DEFAULT_APP_CHECK_TOKEN").apply();
                    } else {
                        ((SharedPreferences) preferences.get()).edit()
                                .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", token.a)
                                .putString("com.google.firebase.appcheck.TOKEN_TYPE", "UNKNOWN_APP_CHECK_TOKEN").apply();
                    }
                    return;
                }
            case 6:
                {
                    // Cases 6 and 8 detach an entry from the encoder, from its field n here and
                    // from its field m in case 8.
                    e0.z_2 encoder = (e0.z_2) target;
                    r_2 entry = (r_2) argument;
                    encoder.n.remove(entry);
                    return;
                }
            case 7:
                {
                    Executor executor = (Executor) target;
                    x_2 encoderCallback = (x_2) argument;
                    // Fails with NullPointerException on this thread before anything is posted if
                    // the callback is null, rather than later on the executor thread.
                    Objects.requireNonNull(encoderCallback);
                    executor.execute(new X.C_2(encoderCallback, 23));
                    return;
                }
            case 8:
                {
                    e0.z_2 encoder = (e0.z_2) target;
                    h_2 entry = (h_2) argument;
                    encoder.m.remove(entry);
                    return;
                }
            case 9:
                {
                    Map.Entry entry = (Map.Entry) target;
                    Z.b_2 value = (Z.b_2) argument;
                    ((x0_2) entry.getKey()).a(value);
                    return;
                }
            case 10:
                {
                    v_2 owner = (v_2) target;
                    x0_2 key = (x0_2) argument;
                    Map entries = owner.a_3;
                    // Rejects a null key with NullPointerException before the map is touched.
                    Objects.requireNonNull(key);
                    entries.remove(key);
                    return;
                }
            case 11:
                ((x0_2) target).a((Z.b_2) argument);
                return;
            case 12:
                {
                    x_2 encoderCallback = (x_2) target;
                    Throwable error = (MediaCodec.CodecException) argument;
                    e0.z_2 encoder = encoderCallback.l;
                    // States mapped to 0, 7 and 8 ignore the codec error; 1 through 6 report it
                    // through encoder.b with code 1 and the exception's message, so a state mapped
                    // to 3 calls encoder.b(1, message, error); any other value throws
                    // IllegalStateException naming the state.
                    switch (z_2.m(encoder.G)) {
                        case 0:
                        case 7:
                        case 8:
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            encoder.b(1, error.getMessage(), error);
                            break;
                        default:
                            throw new IllegalStateException("Unknown state: ".concat(H0.u(encoder.G)));
                    }
                    return;
                }
            case 13:
                {
                    x_2 encoderCallback = (x_2) target;
                    MediaFormat mediaFormat = (MediaFormat) argument;
                    // When encoderCallback.j is set the format change is only logged and nothing
                    // is forwarded.
                    if (encoderCallback.j) {
                        m0_2.I(encoderCallback.l.a_3, "Receives onOutputFormatChanged after codec is reset.");
                    } else {
                        switch (z_2.m(encoderCallback.l.G)) {
                            case 0:
                            case 7:
                            case 8:
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                {
                                    e0.z_2 encoder = encoderCallback.l;
                                    // Adds the time-lapse keys to the format only when the field c
                                    // is true and c() also returns true, taking the frame rate
                                    // from g of encoder.d.
                                    if (encoder.c && encoder.c()) {
                                        mediaFormat.setInteger("time-lapse-enable", 1);
                                        mediaFormat.setInteger("time-lapse-fps", ((e0.c_2) encoderCallback.l.d).g);
                                    }
                                    m_2 callback;
                                    Executor executor;
                                    // Reads the callback and the executor together under the
                                    // encoder's lock so the pair is consistent, then posts outside
                                    // the lock.
                                    synchronized (encoderCallback.l.b) {
                                        e0.z_2 owner = encoderCallback.l;
                                        callback = owner.u;
                                        executor = owner.v;
                                    }
                                    try {
                                        // Forwards the format as a new runnable with opcode 14,
                                        // which calls callback.u on that executor; a rejected post
                                        // is logged and the format is dropped.
                                        executor.execute(new DispatchRunnable(14, callback, mediaFormat));
                                        break;
                                    } catch (RejectedExecutionException e) {
                                        m0_2.k(encoderCallback.l.a_3, "Unable to post to the supplied executor.", e);
                                        // Both the posting path and the rejected path break, so
                                        // the default branch below is reached only for unknown
                                        // states.
                                        break;
                                    }
                                }
                            default:
                                throw new IllegalStateException("Unknown state: ".concat(H0.u(encoderCallback.l.G)));
                        }
                    }
                    return;
                }
            case 14:
                {
                    m_2 callback = (m_2) target;
                    MediaFormat mediaFormat = (MediaFormat) argument;
                    // Runs on the executor chosen in case 13, not on the codec callback thread.
                    callback.u(new Q.m_2(mediaFormat, 29));
                    return;
                }
            case 15:
                ((m_2) target).l((e0.i) argument);
                return;
            case 16:
                ((e0.k_2) target).b((Surface) argument);
                return;
            case 17:
                {
                    O1.m_2 listener = (O1.m_2) target;
                    e0_2 format = (e0_2) argument;
                    D_2 player = listener.b;
                    player.a.c0.e(25, new M1.C_2(format));
                    return;
                }
            case 18:
                {
                    O1.m_2 listener = (O1.m_2) target;
                    M1.f_2 counters = (M1.f_2) argument;
                    // The empty synchronized block acquires and releases the monitor of counters,
                    // so writes made to it under that lock by other threads are visible before it
                    // is passed on.
                    synchronized (counters) {}
                    D_2 player = listener.b;
                    e analytics = player.a.h0;
                    // Builds the event time from analytics.d.e and passes it, together with the
                    // counters, to analytics.L with the number 1020.
                    N1.a_2 eventTime = analytics.I(analytics.d.e);
                    analytics.L(eventTime, 1020, new B_2(eventTime, counters, 21));
                    return;
                }
            case 19:
                {
                    K.b_2 future = (K.b_2) target;
                    O3.e callback = (O3.e) argument;
                    Exception error;
                    // future.get blocks until the result is ready; success goes to i0_2.b, while
                    // interruption or a failed computation goes to i0_2.a with the exception.
                    try {
                        i0_2.b((W.f_2) future.get(), callback);
                        return;
                    } catch (InterruptedException e) {
                        error = e;
                    } catch (ExecutionException e) {
                        error = e;
                    }
                    i0_2.a(callback, error);
                    return;
                }
            case 20:
                {
                    U3.a_2 owner = (U3.a_2) target;
                    Object value = argument;
                    owner.b.success(value);
                    return;
                }
            case 21:
                {
                    j4.v_2 sender = (j4.v_2) target;
                    j4.D_2 request = (j4.D_2) argument;
                    // Sends only when w4.a_2.b returns false for j4.x_2; any Throwable from
                    // sending is passed to w4.a_2.a with that class instead of propagating.
                    if (!w4.a_2.b(j4.x_2.class)) {
                        try {
                            Oa.v_2 empty = Oa.v_2.a;
                            // The same Oa.v_2.a instance is passed for both trailing arguments,
                            // together with false.
                            sender.a(new u_2(request, false, empty, empty));
                        } catch (Throwable e) {
                            w4.a_2.a(j4.x_2.class, e);
                        }
                    }
                    return;
                }
            case 22:
                {
                    ja.m_2 plugin = (ja.m_2) target;
                    TaskCompletionSource completion = (TaskCompletionSource) argument;
                    try {
                        // The static ja.m_2.Y is cleared only after plugin.c() returns; if c
                        // throws, Y is kept and the task fails with that exception.
                        plugin.c();
                        ja.m_2.Y.clear();
                        completion.setResult(null);
                    } catch (Exception e) {
                        completion.setException(e);
                    }
                    return;
                }
            case 23:
                {
                    String appName = (String) target;
                    TaskCompletionSource completion = (TaskCompletionSource) argument;
                    try {
                        // An IllegalStateException from looking up or calling the named app counts
                        // as success, so the task completes with Unit either way; only other
                        // exceptions fail the task.
                        T6.h_2.f(appName).b();
                        completion.setResult(Unit.INSTANCE);
                    } catch (IllegalStateException e) {
                        completion.setResult(Unit.INSTANCE);
                    } catch (Exception e) {
                        completion.setException(e);
                    }
                    return;
                }
            case 24:
                ((K0) target).a((Intent) argument);
                return;
            case 25:
                {
                    q_2 source = (q_2) target;
                    TaskCompletionSource completion = (TaskCompletionSource) argument;
                    try {
                        // Completes the task with whatever source.f returns, or with the exception
                        // it throws.
                        completion.setResult(source.f());
                    } catch (Exception e) {
                        completion.setException(e);
                    }
                    return;
                }
            case 26:
                ((g_2) target).success((String) argument);
                return;
            case 27:
                {
                    ja.i callback = (ja.i) target;
                    la.e plugin = (la.e) argument;
                    try {
                        s7.m_2 controller = o7.b_2.a().a.h;
                        Task task;
                        // Only the first caller flips controller.s from false to true and gets the
                        // task of controller.p; later calls log a warning and get a task already
                        // completed with FALSE.
                        if (!controller.s.compareAndSet(false, true)) {
                            Log.w("FirebaseCrashlytics",
                                    "checkForUnsentReports should only be called once per execution.", null);
                            task = Tasks.forResult(Boolean.FALSE);
                        } else {
                            task = controller.p.getTask();
                        }
                        // Tasks.await blocks this thread until the task finishes and throws if
                        // called on the main thread; any such failure, including an
                        // ExecutionException, goes to la.e.a.
                        callback.invoke(Results.success((Boolean) Tasks.await(task)));
                    } catch (Exception e) {
                        // The check only guards the plugin instance; the error is reported through
                        // the static la.e.a.
                        Objects.requireNonNull(plugin);
                        la.e.a(callback, e);
                    }
                    return;
                }
            case 28:
                {
                    ja.i callback = (ja.i) target;
                    la.e plugin = (la.e) argument;
                    try {
                        // Returns o7.b_2.a().a.g as the success value; an exception thrown by any
                        // step, including o7.b_2.a() itself, is reported through la.e.a.
                        callback.invoke(Results.success(o7.b_2.a().a.g));
                    } catch (Exception e) {
                        Objects.requireNonNull(plugin);
                        la.e.a(callback, e);
                    }
                    return;
                }
            // Reached for every opcode above 28 and for any negative value.
            default:
                {
                    ja.i callback = (ja.i) target;
                    la.e plugin = (la.e) argument;
                    try {
                        s7.m_2 controller = o7.b_2.a().a.h;
                        // trySetResult leaves q unchanged if its task has already completed; the
                        // task from r is fetched but not awaited, so success is reported right
                        // away.
                        controller.q.trySetResult(Boolean.FALSE);
                        controller.r.getTask();
                        callback.invoke(Results.success(Unit.INSTANCE));
                    } catch (Exception e) {
                        Objects.requireNonNull(plugin);
                        la.e.a(callback, e);
                    }
                    return;
                }
        }
    }
}
