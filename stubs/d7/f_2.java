// Stand-in for a minified App Check provider: e stores its token, m is the token in use.
package d7;

public final class f_2 {
    public final i e;
    public b_2 m;

    public f_2(i e) {
        this.e = e;
    }
}
