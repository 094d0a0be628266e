// Stand-in for a minified shared tracker: c is its one instance, and a marks a key as released.
package K8;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class c_2 {
    public static final c_2 c = new c_2();

    public final Set<Object> released = ConcurrentHashMap.newKeySet();

    public void a(Object key) {
        released.add(key);
    }
}
