// Stand-in for a minified output configuration: a is its media format; b says which kind it is.
package Q;

public final class m_2 {
    public final Object a;
    public final int b;

    public m_2(Object a, int b) {
        this.a = a;
        this.b = b;
    }
}
