// Stand-in for a minified player event: the video input format changed to a.
package M1;

import F1.e0_2;

public final class C_2 {
    public final e0_2 a;

    public C_2(e0_2 a) {
        this.a = a;
    }
}
