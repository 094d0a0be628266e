// Stand-in for a minified precondition helper: g rejects a null value.
package m5;

public final class C_2 {
    public static void g(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
