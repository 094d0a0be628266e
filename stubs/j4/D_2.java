// Stand-in for a minified request to send.
package j4;

public final class D_2 {
}
