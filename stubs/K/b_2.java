// Stand-in for a minified future: completes when its callable has run.
package K;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class b_2<V> extends FutureTask<V> {
    public b_2(Callable<V> callable) {
        super(callable);
    }
}
