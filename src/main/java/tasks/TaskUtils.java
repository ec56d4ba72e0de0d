package tasks;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import r2.c_2;
import r2.k_2;
import r2.m_2;

/**
 * Various helper methods for operations on {@link Task}.
 */
public final class TaskUtils {

    // An executor that immediately executes the task.
    private static final Executor directExecutor = Runnable::run;

    /**
     * Returns a task that completes with the result or exception of whichever of the two
     * tasks finishes first. If both are cancelled, the returned task is cancelled.
     */
    public static <T> Task<T> firstSuccessful(Task<T> left, Task<T> right) {
        r2.b_2 source = new r2.b_2();
        k_2<T> firstCompleter = new k_2<>(source.b());
        // A task that is neither successful nor failed with an exception was cancelled. Only the
        // second such outcome flips this and reaches source.a().
        AtomicBoolean completed = new AtomicBoolean(false);
        c_2<T, Task<Void>> firstSuccessfulAdapter = task -> {
            if (task.isSuccessful()) {
                firstCompleter.e(task.getResult());
            } else if (task.getException() != null) {
                firstCompleter.d(task.getException());
            } else if (completed.getAndSet(true)) {
                source.a();
            }
            return m_2.e(null);
        };
        // Both tasks share one adapter, so the counter sees cancellations from either.
        left.j(directExecutor, firstSuccessfulAdapter);
        right.j(directExecutor, firstSuccessfulAdapter);
        return firstCompleter.a();
    }
}
