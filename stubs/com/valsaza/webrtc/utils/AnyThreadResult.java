// Stand-in for the plugin's result wrapper that may be answered from any thread; b hands the value to the wrapped result.
package com.valsaza.webrtc.utils;

import ba.q_2;

public final class AnyThreadResult {
    public final q_2 result;

    public AnyThreadResult(q_2 result) {
        this.result = result;
    }

    public static void b(AnyThreadResult wrapper, Object value) {
        wrapper.result.success(value);
    }
}
