// Stand-in for a minified registry: keys in a queue (c) and a map (d), guarded by the lock that e holds.
package B2;

import com.google.firebase.storage.t_2;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class j_2 {
    public final ConcurrentLinkedQueue<Object> c = new ConcurrentLinkedQueue<>();
    public final HashMap<Object, Object> d = new HashMap<>();
    public final t_2 e = new t_2();
}
