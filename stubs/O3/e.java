// Stand-in for a minified future callback, handed in by its caller.
package O3;

public interface e {
    void onSuccess(Object value);

    void onFailure(Throwable error);
}
