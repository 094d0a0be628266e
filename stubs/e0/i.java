// Stand-in for a minified piece of encoded data handed to the encoder's callback.
package e0;

public final class i {
}
