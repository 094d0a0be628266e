// Stand-in for a minified string helper: a builder of three parts, and an encoder state's name.
package com.google.android.gms.internal.play_billing;

public final class H0 {
    private static final String[] STATES = {"CONFIGURED", "STARTED", "PAUSED", "STOPPING", "PENDING_START",
            "PENDING_START_PAUSED", "PENDING_RELEASE", "ERROR", "RELEASED"};

    public static StringBuilder p(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /** The name of a 1-based state value; "null" for any other value. */
    public static String u(int state) {
        return state >= 1 && state <= STATES.length ? STATES[state - 1] : "null";
    }
}
