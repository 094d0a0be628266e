// Stand-in for a minified deferred callback: for opcode 23 it marks a codec callback as reset.
package X;

import e0.x_2;

public final class C_2 implements Runnable {
    private final Object target;
    private final int opcode;

    public C_2(Object target, int opcode) {
        this.target = target;
        this.opcode = opcode;
    }

    @Override
    public void run() {
        if (opcode == 23) {
            ((x_2) target).j = true;
        }
    }
}
