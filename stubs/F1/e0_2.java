// Stand-in for a minified media format.
package F1;

public final class e0_2 {
}
