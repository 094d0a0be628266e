// Stand-in for a minified input surface listener, handed in by the encoder's caller.
package e0;

import android.view.Surface;

public interface k_2 {
    void b(Surface surface);
}
