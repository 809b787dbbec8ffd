package net.galdaza.util;

/**
 * The clock of this computer.
 */
public class SystemClock extends Clock {

    public long getTime() {
        // Follows the computer's clock, so it jumps when that clock is set.
        return System.currentTimeMillis();
    }

}
