/*
 * Runs SeisGram2K real-time monitors against local SeedLink and wave servers on free ports. The
 * tests check data arrival and appending, latency text, the error message and red indicator when a
 * server stops, no redraws while real time is suspended, the re-enabling of tool buttons when
 * monitors close, and tab order after a sort. Data arrive on background threads, so the tests poll
 * with waitFor. close disposes frames and stops any server after each test.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.junit.After;
import org.junit.Test;

import standin.SeedLinkServer;
import net.galdaza.seisgram2k.monitor.waveserver.WaveserverManagerSCN;
import standin.WaveServer;

public class MonitorTest {

    SeedLinkServer seedLinkServer = null;

    WaveServer waveServer = null;

    @After
    public void close() {
        for (Frame frame : Frame.getFrames())
            frame.dispose();
        if (seedLinkServer != null)
            seedLinkServer.stop();
        if (waveServer != null)
            waveServer.stop();
    }

    /**
     * Waits up to 300 * 100 ms = 30 s, then checks the condition once more so the assertion
     * reports the final state.
     */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Takes the last frame in Frame.getFrames() as the one just opened.
     */
    SeisGram2KFrame start(String... args) throws Exception {
        new SeisGram2K(args);
        return (SeisGram2KFrame) Frame.getFrames()[Frame.getFrames().length - 1];
    }

    /**
     * Returns 0 while the gather or its first seismogram is missing, so waitFor can poll before
     * the monitor has built anything.
     */
    static int samples(SeisGram2KFrame frame, int gather) {
        if (frame.getGatherListSize() <= gather || frame.getGatherListElementAt(gather).getNumberSeismograms() == 0)
            return 0;
        return frame.getGatherListElementAt(gather).getSeismogram(0).timeSeries.sampleLength();
    }

    @Test
    public void seedLinkMonitorShowsDataArrivingWithLatencyAndAStoppedServerGivesAMessage() throws Exception {
        seedLinkServer = new SeedLinkServer(0, new String[] { "XX.SINE.00.HHZ" }, 20.0);
        seedLinkServer.start();
        SeisGram2KFrame frame = start("-locale=en_US", "-seedlink=127.0.0.1:" + seedLinkServer.getPort() + "#XX_SINE:00HHZ#60",
                "-seedlink.clocktype=SYSTEM");
        waitFor("data arrive", () -> samples(frame, 0) > 0);
        GatherPanel gather = frame.getGatherListElementAt(0);
        assertTrue(gather.isMonitor());
        assertEquals("SINE", gather.getSeismogram(0).channel.staName);
        // The count is kept so the next wait sees data appended, not just the first packet.
        int first = samples(frame, 0);
        waitFor("data are appended", () -> samples(frame, 0) > first);
        waitFor("latency shown", () -> gather.getAuxilliaryPanel().getDataLatencyText().matches(".*: [0-9.]+ s "));
        assertTrue(gather.getDataLatency() < 10.0);
        // Stopping the server must lead to the error message and then to the error state of the
        // indicator.
        seedLinkServer.stop();
        waitFor("error message", () -> frame.messageArea.getText().contains("ERROR: connection to SeedLink server"));
        waitFor("light red", () -> frame.indicator.getIndicator() == IndicatorJPanel.INDICATOR_ERROR);
    }

    @Test
    public void waveServerMonitorsScnAndScnl() throws Exception {
        waveServer = new WaveServer(0, new String[] { "SINE.HHZ.XX.00" }, 20.0);
        waveServer.start();
        Thread.sleep(1500);
        String host = "127.0.0.1:" + waveServer.getPort();
        // Two monitors on the same server: one names the stream with four parts, the other with
        // three.
        SeisGram2KFrame frame = start("-locale=en_US", "-waveserver=" + host + "#SINE HHZ XX 00#60",
                "-waveserver.scn=" + host + "#SINE HHZ XX#60");
        waitFor("two gathers", () -> samples(frame, 0) > 0 && samples(frame, 1) > 0);
        int first = samples(frame, 0);
        // Both gathers must grow past the first gather's earlier count.
        waitFor("data are appended", () -> samples(frame, 0) > first && samples(frame, 1) > first);
        GatherPanel gather = frame.getGatherListElementAt(0);
        assertEquals(1000.0, gather.ampMax, 1.0);
        waitFor("latency shown", () -> gather.getAuxilliaryPanel().getFeedLatencyText().matches(".*: [0-9.]+ s "));
        // The gather order is not fixed, so the SCN gather is found through the class of the other
        // gather's monitor manager.
        GatherPanel scn = frame.getGatherListElementAt(gather.getMonitorManager() instanceof WaveserverManagerSCN ? 0 : 1);
        boolean[] repainted = { false };
        // Replaces the Swing repaint manager for the whole JVM and flags any dirty region on the
        // SCN gather's seismogram panel.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                repainted[0] |= c == scn.getSeisPanel();
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        waitFor("SCN gather redrawn", () -> repainted[0]);
        int[] suspended = new int[1];
        // On the event thread, so selecting suspend, clearing the flag and taking the count happen
        // with no repaint between them.
        EventQueue.invokeAndWait(() -> {
            frame.menuItemSuspendRealtime.setSelected(true);
            repainted[0] = false;
            suspended[0] = scn.getSeismogram(0).timeSeries.sampleLength();
        });
        waitFor("data appended while suspended", () -> scn.getSeismogram(0).timeSeries.sampleLength() > suspended[0]);
        EventQueue.invokeAndWait(() -> { }); // the append seen is handled
        assertFalse("SCN gather redrawn while suspended", repainted[0]);
        // Real time is resumed before the server stops, so the error path below runs unsuspended.
        frame.menuItemSuspendRealtime.setSelected(false);
        waveServer.stop();
        waitFor("error message", () -> frame.messageArea.getText().contains("ERROR: cannot connect to wave server"));
        waitFor("light red", () -> frame.indicator.getIndicator() == IndicatorJPanel.INDICATOR_ERROR);
    }

    @Test
    public void aWaveServerThatCannotBeReachedLeavesTheOtherMonitorWithoutPickerToolsUntilClosed() throws Exception {
        waveServer = new WaveServer(0, new String[] { "SINE.HHZ.XX.00" }, 20.0);
        waveServer.start();
        int closedPort;
        // Binds a free port and closes it at once, so connections to it are expected to be
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SeisGram2KFrame frame = start("-locale=en_US", "-waveserver=127.0.0.1:" + closedPort + "#SINE HHZ XX 00#60",
                "-waveserver.scn=127.0.0.1:" + waveServer.getPort() + "#SINE HHZ XX#60");
        waitFor("error message", () -> frame.messageArea.getText().contains("cannot connect to wave server 127.0.0.1:" + closedPort));
        waitFor("SCN gather", () -> samples(frame, 0) > 0);
        // the filter picker's and the peak sliding window's buttons, for the monitor gather shown
        assertFalse(frame.toolManagers.get(1).getButton().isEnabled() || frame.toolManagers.get(2).getButton().isEnabled());
        // The client thread is found by WaveserverClientSCN.run in its stack; get() fails the test
        // if no such thread exists.
        Thread client = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> Arrays.toString(t.getStackTrace()).contains("WaveserverClientSCN.run")).findFirst().get();
        Throwable[] stopped = new Throwable[1];
        // Records any exception that ends the client thread, so it can be checked after join.
        client.setUncaughtExceptionHandler((thread, e) -> stopped[0] = e);
        EventQueue.invokeAndWait(() -> { // Close monitors while the client waits for the event thread
            long end = System.currentTimeMillis() + 10000;
            // Spins for up to 10 s until the client's stack shows invokeAndWait, that is, until it
            // is waiting for the event thread this block holds. The close is then done while that
            // call is pending.
            while (!Arrays.toString(client.getStackTrace()).contains("invokeAndWait") && System.currentTimeMillis() < end)
                Thread.onSpinWait();
            frame.menuItemCloseMonitors.doClick();
        });
        // Waits up to 5 s; a null in stopped means the thread ended without an uncaught exception.
        client.join(5000);
        assertEquals("client thread ended by the manager's stop()", null, stopped[0]);
        // After the monitors close, both tool buttons must be enabled again.
        assertTrue(frame.toolManagers.get(1).getButton().isEnabled() && frame.toolManagers.get(2).getButton().isEnabled());
    }

    @Test
    public void monitorTabsAreInTheirPlaceWhenAMonitorThreadSortsThem() throws Exception {
        SeisGram2KFrame frame = start("-locale=en_US");
        // Two SeedLink gathers are made directly, without a server.
        GatherPanel first = frame.createSeedLinkGather(), second = frame.createSeedLinkGather();
        first.setMonitorManager(null, 3);
        second.setMonitorManager(null, 3);
        // Keeps the event thread busy for 500 ms, so setDefaultSortOrder is called while no queued
        // event can run.
        EventQueue.invokeLater(() -> { // the event thread is busy for a while
            try { Thread.sleep(500); } catch (InterruptedException e) { }
        });
        first.setDefaultSortOrder(1);
        // The check follows at once, so the tab must already be at index 1 when
        // setDefaultSortOrder returns.
        assertEquals(1, frame.gatherTabbedPane.indexOfComponent(first));
    }

}
