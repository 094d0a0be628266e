// Stand-in for the minified class whose sends the crash guard watches.
package j4;

public final class x_2 {
}
