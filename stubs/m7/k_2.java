// Stand-in for a minified lazy value: get() makes it once and then returns the same value.
package m7;

import java.util.function.Supplier;

public final class k_2 {
    private final Supplier<Object> supplier;
    private Object value;

    public k_2(Supplier<Object> supplier) {
        this.supplier = supplier;
    }

    public synchronized Object get() {
        if (value == null) {
            value = supplier.get();
        }
        return value;
    }
}
