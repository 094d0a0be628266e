// Stand-in for a minified media period id.
package Y1;

public final class E_2 {
}
