// Stand-in for a minified analytics event: kind c with its event time a and data b.
package A;

public final class B_2 {
    public final Object a;
    public final Object b;
    public final int c;

    public B_2(Object a, Object b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
