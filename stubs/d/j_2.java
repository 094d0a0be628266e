// Stand-in for a minified component: a_3 runs the actions handed to it, and b holds the requests delivered.
package d;

import java.util.ArrayList;
import java.util.List;

public class j_2 {
    public final Actions a_3 = new Actions();
    public final List<s_2> b = new ArrayList<>();

    public static final class Actions {
        public void a(Runnable action) {
            action.run();
        }
    }
}
