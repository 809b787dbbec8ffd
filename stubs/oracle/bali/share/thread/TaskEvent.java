// Replaces the outside class oracle.bali.share.thread.TaskEvent; it only has what the project
// uses.
package oracle.bali.share.thread;

import java.util.EventObject;

/**
 * Handed to Task.runTask when a scheduled task runs; its source is the task.
 */
public class TaskEvent extends EventObject {

    public TaskEvent(Task task) {
        super(task);
    }
}
