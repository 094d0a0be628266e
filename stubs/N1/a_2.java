// Stand-in for a minified analytics event time: the media period a and the elapsed realtime b.
package N1;

import Y1.E_2;

public final class a_2 {
    public final E_2 a;
    public final long b;

    public a_2(E_2 a, long b) {
        this.a = a;
        this.b = b;
    }
}
