// Stand-in for a minified send: the request a, whether it retries (b), and its parameters c and headers d.
package j4;

import java.util.Map;

public final class u_2 {
    public final D_2 a;
    public final boolean b;
    public final Map<?, ?> c;
    public final Map<?, ?> d;

    public u_2(D_2 a, boolean b, Map<?, ?> c, Map<?, ?> d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
