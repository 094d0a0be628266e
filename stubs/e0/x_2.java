// Stand-in for a minified codec callback: l is its encoder, j is set once the codec is reset.
package e0;

public final class x_2 {
    public final z_2 l;
    public boolean j;

    public x_2(z_2 l) {
        this.l = l;
    }
}
