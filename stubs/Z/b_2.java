// Stand-in for a minified observed value.
package Z;

public final class b_2 {
}
