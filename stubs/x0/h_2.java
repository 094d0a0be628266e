// Stand-in for a minified encoder input buffer.
package x0;

public final class h_2 {
}
