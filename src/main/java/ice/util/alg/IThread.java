package ice.util.alg;

import ice.debug.Debug;

/**
 * A thread of the browser library. A failure of its code ends only this thread: it is reported
 * through the debug output instead of the default handler.
 */
public class IThread extends Thread {

    public IThread(Runnable code, String name) {
        super(code, name);
    }

    public void run() {
        try {
            super.run();
        } catch (ThreadDeath death) {
            throw death;
        } catch (Throwable t) {
            if (Debug.trace) {
                Debug.trace(getName() + " ended by " + t);
            }
            // Reported always; the trace line is only written when tracing is on.
            Debug.ex(t);
        }
    }
}
