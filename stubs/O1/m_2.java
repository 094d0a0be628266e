// Stand-in for a minified video renderer listener: b is the player's listener it reports through.
package O1;

import M1.D_2;

public final class m_2 {
    public final D_2 b;

    public m_2(D_2 b) {
        this.b = b;
    }
}
