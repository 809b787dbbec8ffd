package net.galdaza.seisgram2k.monitor;

/**
 * The connection of a real-time monitor to its data server; its run method, in its own thread,
 * hands the data received to the monitor.
 */
public interface MonitorClient extends Runnable {

    /**
     * True while the connection to the data server is up.
     */
    public boolean isConnected();

    /** closes the connection; the run method ends */
    public void close() throws Exception;

}
