// Stand-in for a minified plugin: Y holds its shared instances, and c() closes each one that can be closed.
package ja;

import java.util.HashMap;

public class m_2 {
    public static final HashMap<Object, Object> Y = new HashMap<>();

    public void c() throws Exception {
        for (Object instance : Y.values()) {
            if (instance instanceof AutoCloseable) {
                ((AutoCloseable) instance).close();
            }
        }
    }
}
