// Stand-in for a minified source of a value, handed in by its caller.
package l8;

public interface q_2 {
    Object f() throws Exception;
}
