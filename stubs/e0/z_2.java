// Stand-in for a minified encoder: G is its 1-based state (CONFIGURED to RELEASED, as H0.u names them), n and m
// hold its pending output and input buffers, u and v are its callback and the callback's executor, guarded by b.
package e0;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import x0.h_2;

public class z_2 {
    public final String a_3 = "Encoder";
    public final Object b = new Object();
    /** Whether time-lapse capture is asked for. */
    public boolean c;
    /** The encoder's configuration; a video encoder's is an e0.c_2. */
    public Object d;
    public int G = 1;
    public final Set<h_2> m = new HashSet<>();
    public final Set<r_2> n = new HashSet<>();
    public m_2 u;
    public Executor v;
    public Throwable error;

    /** Whether this encodes video. */
    public boolean c() {
        return d instanceof c_2;
    }

    /** Moves the encoder to the ERROR state (8), keeping the cause. */
    public void b(int code, String message, Throwable cause) {
        error = cause;
        G = 8;
    }
}
