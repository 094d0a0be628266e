// Stand-in for a minified observer, handed in by its caller: a receives each new value.
package G;

public interface x0_2 {
    void a(Z.b_2 value);
}
