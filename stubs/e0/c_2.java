// Stand-in for a minified video encoder configuration: g is the capture rate in frames per second.
package e0;

public final class c_2 {
    public final int g;

    public c_2(int g) {
        this.g = g;
    }
}
