// Stand-in for a minified enum helper: m maps a 1-based state or type value to its 0-based ordinal.
package t;

public final class z_2 {
    public static int m(int value) {
        return value - 1;
    }
}
