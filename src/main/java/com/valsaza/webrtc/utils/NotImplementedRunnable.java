/*
 * Wraps a result target so that running it, for any opcode, calls notImplemented on that target.
 */
package com.valsaza.webrtc.utils;

import ba.q_2;

/** Reports "not implemented" on the given result when run. */
public final class NotImplementedRunnable implements Runnable {

    public final int opcode;

    public final q_2 target;

    public NotImplementedRunnable(q_2 target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every opcode reaches the default branch.
        switch (opcode) {
            default:
                target.notImplemented();
                return;
        }
    }
}
