package tasks;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import com.google.android.gms.tasks.Tasks;

/**
 * Runs enqueued work one after another on the underlying {@link ExecutorService}.
 */
public class SerialExecutor implements Executor {

    private final Object lock = new Object();
    private final ExecutorService executor;

    /**
     * Each enqueue replaces this with the task built from it, so work follows enqueue order.
     */
    private Task<?> lastTask = Tasks.forResult(null);

    SerialExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Returns underlying {@link ExecutorService}.
     */
    public ExecutorService getExecutorService() {
        return executor;
    }

    /**
     * Enqueues a runnable to run asynchronously after the last task is finished.
     */
    public Task<Void> enqueue(Runnable runnable) {
        // Reading and replacing lastTask under the lock ties each item to the one enqueued just
        // before. Without the lock, two callers could both build on the same task.
        synchronized (lock) {
            lastTask =
                    lastTask.continueWithTask(
                            executor,
                            task -> {
                                runnable.run();
                                return Tasks.forResult(null);
                            });
            // The cast is unchecked. The caller gets its own item's task, which is now the tail.
            return (Task<Void>) lastTask;
        }
    }

    /**
     * Enqueues a task to run asynchronously after the last task is finished.
     */
    public <T> Task<T> enqueueTask(Callable<Task<T>> task) {
        synchronized (lock) {
            // The callable's returned Task is passed through, so later work waits on what it
            // returns.
            lastTask = lastTask.continueWithTask(executor, t -> task.call());
            return (Task<T>) lastTask;
        }
    }

    @Override
    public void execute(Runnable command) {
        // This bypasses the queue, so the command has no ordering relative to enqueued work.
        executor.execute(command);
    }
}
