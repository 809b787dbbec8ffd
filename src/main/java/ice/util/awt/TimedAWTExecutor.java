package ice.util.awt;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs code on the AWT event thread after a delay in milliseconds. Delayed code waits on one
 * timer thread, which shutdown ends.
 */
public class TimedAWTExecutor {

    private Timer timer;

    public boolean isEventThread() {
        return EventQueue.isDispatchThread();
    }

    /** Runs code on the event thread once delay has passed, without waiting for it. */
    public void invokeLater(final Runnable code, long delay) {
        // With no delay the code is queued at once, and the timer thread is never started.
        if (delay <= 0) {
            EventQueue.invokeLater(code);
            return;
        }
        getTimer().schedule(new TimerTask() {
            public void run() {
                // The timer thread only waits. The code itself always runs on the event thread.
                EventQueue.invokeLater(code);
            }
        }, delay);
    }

    /**
     * Waits delay, then runs code on the event thread and waits for it to finish; on the event
     * thread itself the code runs at once after the delay.
     */
    public void invokeAndWait(Runnable code, long delay)
        throws InterruptedException, InvocationTargetException
    {
        if (delay > 0) {
            // The delay blocks the calling thread, even when that is the event thread.
            Thread.sleep(delay);
        }
        if (isEventThread()) {
            // EventQueue.invokeAndWait throws an Error on the event thread, so the code runs
            // directly here.
            code.run();
        } else {
            EventQueue.invokeAndWait(code);
        }
    }

    private synchronized Timer getTimer() {
        if (timer == null) {
            // A daemon thread, so pending delays do not keep the JVM running.
            timer = new Timer("TimedAWTExecutor", true);
        }
        return timer;
    }

    /** Drops the code still waiting for its delay. */
    public synchronized void shutdown() {
        if (timer != null) {
            // A cancelled Timer takes no new tasks. Dropping it lets the next delayed invokeLater
            // make a fresh one.
            timer.cancel();
            timer = null;
        }
    }
}
