// Stand-in for minified future helpers: b hands a value to the callback, a an error, unwrapping an
// ExecutionException to its cause.
package ga;

import O3.e;

import java.util.concurrent.ExecutionException;

public final class i0_2 {
    public static void b(Object value, e callback) {
        callback.onSuccess(value);
    }

    public static void a(e callback, Exception error) {
        callback.onFailure(error instanceof ExecutionException && error.getCause() != null ? error.getCause() : error);
    }
}
