// Stand-in for a minified encoded output buffer that the encoder keeps until it is released.
package e0;

public final class r_2 {
}
