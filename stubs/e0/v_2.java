// Stand-in for a minified observable: a_3 maps each observer to what it was registered with.
package e0;

import java.util.HashMap;
import java.util.Map;

public final class v_2 {
    public final Map<Object, Object> a_3 = new HashMap<>();
}
