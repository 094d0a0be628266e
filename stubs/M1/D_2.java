// Stand-in for a minified player listener: a is the player, whose c0 sends events by flag and whose h0
// collects analytics.
package M1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class D_2 {
    public final Player a = new Player();

    public static final class Player {
        public final Events c0 = new Events();
        public final N1.e h0 = new N1.e();
    }

    /** The events sent, by flag, in the order sent. */
    public static final class Events {
        public final Map<Integer, List<Object>> sent = new TreeMap<>();

        public void e(int flag, Object event) {
            sent.computeIfAbsent(flag, key -> new ArrayList<>()).add(event);
        }
    }
}
