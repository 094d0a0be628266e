// Stand-in for a minified token storage: a gives its SharedPreferences; b.b is its log tag.
package d7;

import m7.k_2;

public final class i {
    public static final Logger b = new Logger("StorageHelper");

    public final k_2 a;

    public i(k_2 a) {
        this.a = a;
    }

    public static final class Logger {
        public final String b;

        Logger(String b) {
            this.b = b;
        }
    }
}
