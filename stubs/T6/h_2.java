// Stand-in for a minified app registry: f looks up a named app, b deletes it.
package T6;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class h_2 {
    private static final Map<String, h_2> apps = new ConcurrentHashMap<>();

    private final String name;

    public h_2(String name) {
        this.name = name;
        apps.put(name, this);
    }

    public static h_2 f(String name) {
        h_2 app = apps.get(name);
        if (app == null) {
            throw new IllegalStateException("App " + name + " doesn't exist");
        }
        return app;
    }

    public void b() {
        apps.remove(name, this);
    }
}
