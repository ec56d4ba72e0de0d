package tasks;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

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
        CancellationTokenSource source = new CancellationTokenSource();
        TaskCompletionSource<T> firstCompleter = new TaskCompletionSource<>(source.getToken());
        // A task that is neither successful nor failed with an exception was cancelled. Only the
        // second such outcome flips this and reaches source.cancel().
        AtomicBoolean completed = new AtomicBoolean(false);
        Continuation<T, Task<Void>> firstSuccessfulAdapter = task -> {
            if (task.isSuccessful()) {
                firstCompleter.trySetResult(task.getResult());
            } else if (task.getException() != null) {
                firstCompleter.trySetException(task.getException());
            } else if (completed.getAndSet(true)) {
                source.cancel();
            }
            return Tasks.forResult(null);
        };
        // Both tasks share one adapter, so the counter sees cancellations from either.
        left.continueWithTask(directExecutor, firstSuccessfulAdapter);
        right.continueWithTask(directExecutor, firstSuccessfulAdapter);
        return firstCompleter.getTask();
    }
}
