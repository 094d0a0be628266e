// Stand-in for minified decoder counters, written under their own lock.
package M1;

public final class f_2 {
}
