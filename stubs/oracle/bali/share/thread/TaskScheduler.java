// Replaces the outside class oracle.bali.share.thread.TaskScheduler; only the members the project
// calls are here.
package oracle.bali.share.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks after a delay on one background (daemon) thread, in the order they fall due.
 */
public class TaskScheduler {

    private TaskScheduler() {
        _executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "TaskScheduler");
            t.setDaemon(true);
            return t;
        });
    }

    /** Returns the scheduler shared by the whole program. */
    public static synchronized TaskScheduler getDefaultTaskScheduler() {
        if (_default == null) {
            _default = new TaskScheduler();
        }
        return _default;
    }

    /**
     * Runs the task once, delay milliseconds from now. Scheduling a task that is still pending
     * moves it to the new time.
     */
    public synchronized void schedule(Task task, long delay) {
        cancel(task);
        ScheduledFuture<?>[] holder = new ScheduledFuture<?>[1];
        holder[0] = _executor.schedule(() -> {
            synchronized (TaskScheduler.this) {
                // a task cancelled or rescheduled meanwhile has another (or no) entry
                if (_pending.get(task) != holder[0]) {
                    return;
                }
                _pending.remove(task);
            }
            try {
                task.runTask(new TaskEvent(task));
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }, Math.max(0, delay), TimeUnit.MILLISECONDS);
        _pending.put(task, holder[0]);
    }

    /** Keeps a pending task from running; a task not pending is ignored. */
    public synchronized void cancel(Task task) {
        ScheduledFuture<?> future = _pending.remove(task);
        if (future != null) {
            future.cancel(false);
        }
    }

    private static TaskScheduler _default;

    private final ScheduledExecutorService _executor;
    private final Map<Task, ScheduledFuture<?>> _pending = new HashMap<>();
}
