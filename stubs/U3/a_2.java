// Stand-in for a minified plugin call: b is its result.
package U3;

import ba.q_2;

public final class a_2 {
    public final q_2 b;

    public a_2(q_2 b) {
        this.b = b;
    }
}
