// Stand-in for a minified sender, handed in by its caller.
package j4;

public interface v_2 {
    void a(u_2 send);
}
