// Stand-in for the plugin's event sink wrapper that may be fed from any thread; a hands the event to the wrapped sink.
package com.valsaza.webrtc.utils;

import ba.g_2;

public final class AnyThreadSink {
    public final g_2 sink;

    public AnyThreadSink(g_2 sink) {
        this.sink = sink;
    }

    public static void a(AnyThreadSink wrapper, Object event) {
        wrapper.sink.success(event);
    }
}
