// Stand-in for a minified analytics collector: d.e is the media period being read; L keeps each event
// and its time by flag.
package N1;

import android.os.SystemClock;

import Y1.E_2;

import java.util.HashMap;
import java.util.Map;

public final class e {
    public final Periods d = new Periods();
    public final Map<Integer, a_2> eventTimes = new HashMap<>();
    public final Map<Integer, Object> events = new HashMap<>();

    public a_2 I(E_2 period) {
        return new a_2(period, SystemClock.elapsedRealtime());
    }

    public void L(a_2 eventTime, int flag, Object event) {
        eventTimes.put(flag, eventTime);
        events.put(flag, event);
    }

    public static final class Periods {
        public E_2 e;
    }
}
