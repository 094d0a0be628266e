// Stand-in for a minified plugin method-call result: success() keeps the value, notImplemented() records the call.
package ba;

public class q_2 {
    public boolean notImplementedCalled;

    public Object value;

    public void success(Object value) {
        this.value = value;
    }

    public void notImplemented() {
        notImplementedCalled = true;
    }
}
