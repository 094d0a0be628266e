// Stand-in for a minified plugin method-call result: notImplemented() records that the call was not implemented.
package ba;

public class q_2 {
    public boolean notImplementedCalled;

    public void notImplemented() {
        notImplementedCalled = true;
    }
}
