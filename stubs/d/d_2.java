// Stand-in for a minified action: delivers a request to its component.
package d;

public final class d_2 implements Runnable {
    private final s_2 request;
    private final j_2 owner;

    public d_2(s_2 request, j_2 owner) {
        this.request = request;
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.b.add(request);
    }
}
