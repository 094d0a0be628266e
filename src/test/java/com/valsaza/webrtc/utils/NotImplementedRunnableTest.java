/*
 * Running NotImplementedRunnable with a result and the value 7 sets that result's
 * notImplementedCalled flag.
 */
package com.valsaza.webrtc.utils;

import static org.junit.Assert.assertTrue;

import ba.q_2;
import org.junit.Test;

public class NotImplementedRunnableTest {
    @Test
    public void runReportsNotImplemented() {
        q_2 result = new q_2();
        new NotImplementedRunnable(result, 7).run();
        assertTrue(result.notImplementedCalled);
    }
}
