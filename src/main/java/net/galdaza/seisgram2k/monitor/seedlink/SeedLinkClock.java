package net.galdaza.seisgram2k.monitor.seedlink;

import edu.iris.Fissures.seed.container.Btime;

import net.galdaza.util.Clock;

/**
 * A clock set from the time stamps of SeedLink INFO packets: once set it runs from that time,
 * at the pace of the system clock. Before it is set it gives the system time.
 */
public class SeedLinkClock extends Clock {

    /** true once the clock has been set from a Btime */
    public boolean hasBtime = false;

    /** server time minus system time, milliseconds */
    protected volatile long offset = 0L;

    public long getTime() {
        return System.currentTimeMillis() + offset;
    }

    /** Sets the clock to the given time; it then runs on from it. */
    public void setTime(Btime btime) {
        // Server 10 s ahead gives an offset of 10000 ms; getTime() then stays 10000 ms ahead of
        // the system clock as it runs.
        offset = btime.getEpochMillis() - System.currentTimeMillis();
        hasBtime = true;
    }

}
