// Stand-in for a minified value that a future gives.
package W;

public final class f_2 {
}
