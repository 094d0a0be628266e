// Stand-in for a minified request that a component delivers.
package d;

public final class s_2 {
}
