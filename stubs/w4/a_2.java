// Stand-in for a minified crash guard: once code of a class has thrown (a), b tells callers to skip it.
package w4;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class a_2 {
    private static final Set<Class<?>> crashed = ConcurrentHashMap.newKeySet();

    public static boolean b(Class<?> owner) {
        return crashed.contains(owner);
    }

    public static void a(Class<?> owner, Throwable error) {
        crashed.add(owner);
        Log.e("CrashShield", owner.getName() + " is disabled after it threw", error);
    }
}
