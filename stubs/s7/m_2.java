// Stand-in for a minified report controller: s marks that unsent reports were checked for, p tells whether
// there are any, q whether to send them, and r completes when they are handled.
package s7;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicBoolean;

public final class m_2 {
    public final AtomicBoolean s = new AtomicBoolean();
    public final TaskCompletionSource<Boolean> p = new TaskCompletionSource<>();
    public final TaskCompletionSource<Boolean> q = new TaskCompletionSource<>();
    public final TaskCompletionSource<Void> r = new TaskCompletionSource<>();
}
