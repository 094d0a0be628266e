// Stand-in for a minified intent handler, handed in by its caller.
package N5;

import android.content.Intent;

public interface K0 {
    void a(Intent intent);
}
