// Stand-in for minified platform helpers: a_3 is the device's SDK level.
package I1;

import android.os.Build;

public final class v_2 {
    public static final int a_3 = Build.VERSION.SDK_INT;
}
