// Stand-in for a minified plugin event sink, handed in by the plugin's caller.
package ba;

public interface g_2 {
    void success(Object event);
}
