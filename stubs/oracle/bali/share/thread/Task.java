// Replaces the outside interface oracle.bali.share.thread.Task; only the member the project uses
// is here.
package oracle.bali.share.thread;

/**
 * A piece of work that a TaskScheduler runs, once, after a delay.
 */
public interface Task {

    /** Does the work; called on the scheduler's thread, not on the Swing event thread. */
    void runTask(TaskEvent e);
}
