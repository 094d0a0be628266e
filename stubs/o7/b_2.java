// Stand-in for a minified crash reporter: a() is its one instance, whose a is its core: g tells whether the
// app crashed in its previous run, h is the core's report controller.
package o7;

public final class b_2 {
    private static b_2 instance;

    public final Core a;

    public b_2(Core a) {
        this.a = a;
        instance = this;
    }

    public static b_2 a() {
        if (instance == null) {
            throw new IllegalStateException("Crash reporting is not set up");
        }
        return instance;
    }

    public static final class Core {
        public final boolean g;
        public final s7.m_2 h = new s7.m_2();

        public Core(boolean g) {
            this.g = g;
        }
    }
}
