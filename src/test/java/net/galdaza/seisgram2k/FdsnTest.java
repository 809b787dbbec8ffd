/*
 * Drives the SeisGram2K application against a local FdsnWebService on a free port, which serves
 * QuakeML, StationXML and miniSEED files from a temporary folder. The tests work the "Web
 * services" menu through its dialogs. Each call to answerDialog comes before the clickMenu it
 * answers, because clickMenu waits on the event thread for the click to be handled, and only the
 * helper thread fills in and closes the dialog. After each test, close stops the server and
 * disposes every window.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.sc.seis.seisFile.sac.SacHeader;
import edu.sc.seis.seisFile.sac.SacTimeSeries;
import net.galdaza.seisgramutils.SeismogramURL;
import standin.FdsnWebService;

public class FdsnTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null in tests that start no server, so close stops it only when one was started.
     */
    FdsnWebService webService = null;

    @After
    public void close() {
        if (webService != null)
            webService.stop();
        // Disposing frames and dialogs left open keeps the next test's start from picking up an
        // old frame.
        for (Window window : Window.getWindows())
            window.dispose();
    }

    /**
     * Builds one QuakeML event whose origin and magnitude share the event's id, with a depth of
     * 10000 and an Mw magnitude.
     */
    static String event(String id, String time, double lat, double lon, double mag) {
        return "<event publicID=\"smi:local/event/" + id + "\"><origin publicID=\"smi:local/origin/" + id + "\">"
                + "<time><value>" + time + "</value></time><latitude><value>" + lat + "</value></latitude>"
                + "<longitude><value>" + lon + "</value></longitude><depth><value>10000</value></depth></origin>"
                + "<magnitude publicID=\"smi:local/magnitude/" + id + "\"><mag><value>" + mag + "</value></mag><type>Mw</type></magnitude></event>";
    }

    /** presses a button of the next dialog shown, after typing the host into its host box */
    static void answerDialog(String host, String button) {
        // Polls for up to 200 * 50 ms = 10 s for a showing JDialog. Once one is found, the host is
        // set and the button clicked on the event thread, and the poller ends; if none appears,
        // the thread simply ends.
        new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        SwingUtilities.invokeLater(() -> {
                            // The first combo box found takes the text; in the station merges this
                            // is either a host or a local file path.
                            find(window, JComboBox.class, null).setSelectedItem(host);
                            find(window, AbstractButton.class, button).doClick();
                        });
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    /**
     * A depth-first search of the component tree that returns the first match, or null if there is
     * none. A null text matches any component of the type; a non-null text casts to
     * AbstractButton, so text is passed only with button types.
     */
    static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
                return type.cast(component);
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Takes the last frame in Frame.getFrames() as the one the constructor just opened.
     */
    SeisGram2KFrame start(String... args) throws Exception {
        new SeisGram2K(args);
        return (SeisGram2KFrame) Frame.getFrames()[Frame.getFrames().length - 1];
    }

    void clickMenu(SeisGram2KFrame frame, int item) throws Exception {
        // Checking the label of menu 3 makes the test fail here if the menus move. Item 0 is used
        // for the event query and item 1 for station merges.
        JMenu menu = frame.getJMenuBar().getMenu(3);
        assertEquals("Web services", menu.getText());
        EventQueue.invokeAndWait(() -> menu.getItem(item).doClick());
    }

    @Test
    public void eventQueryListsTheEventsAndOneMergesIntoTheGather() throws Exception {
        File quakeml = folder.newFile("events.xml");
        Files.writeString(quakeml.toPath(), "<?xml version=\"1.0\"?><q:quakeml xmlns:q=\"http://quakeml.org/xmlns/quakeml/1.2\" "
                + "xmlns=\"http://quakeml.org/xmlns/bed/1.2\"><eventParameters publicID=\"smi:local/catalog\">"
                + event("1", "2020-04-09T11:50:00Z", 0.0, 10.0, 4.2) + event("2", "2020-04-09T12:00:00Z", 0.0, 0.0, 5.4)
                + event("3", "2020-04-09T18:00:00Z", 0.0, 0.0, 6.0) + "</eventParameters></q:quakeml>");
        // Port 0 lets the server take a free port, which is read back with getPort.
        webService = new FdsnWebService(0, quakeml, null, null);
        webService.start();
        SacHeader header = SacHeader.createEmptyEvenSampledTimeSeriesHeader();
        header.setDelta(1.0f);
        header.setNpts(600);
        header.setB(0.0f);
        header.setNzyear(2020);
        // Day 100 of 2020 is 9 April. With 600 samples of 1 s from 12:00, the seismogram ends at
        // 12:10, so the query window is 11:40 to 12:10.
        header.setNzjday(100);
        header.setNzhour(12);
        header.setNzmin(0);
        header.setNzsec(0);
        header.setNzmsec(0);
        header.setKnetwk("XX");
        header.setKstnm("EQS");
        header.setStla(0.0f);
        header.setStlo(30.0f);
        File sac = new File(folder.getRoot(), "eqs.sac");
        new SacTimeSeries(header, new float[600]).write(sac);
        // The English locale keeps menu labels and messages equal to the strings checked here.
        SeisGram2KFrame frame = start("-locale=en_US", sac.getPath());
        answerDialog("127.0.0.1:" + webService.getPort(), "Load events");
        clickMenu(frame, 0);
        // the window runs from 20 minutes before the seismogram to its end: events 1 and 2
        JTable table = find(frame.eventNavigator, JTable.class, null);
        assertEquals(2, table.getRowCount());
        // the travel-time tool shown takes up the merged source
        EventQueue.invokeAndWait(() -> frame.activateToolManager(frame.toolManagers.get(0)));
        EventQueue.invokeAndWait(() -> {
            // Column 5 holds the magnitude. It is clicked twice, and after the second click the
            // assertion expects the largest magnitude first.
            java.awt.Rectangle magHeader = table.getTableHeader().getHeaderRect(5);
            table.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(table.getTableHeader(),
                    java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, magHeader.x + 2, magHeader.y + 2, 1, false));
            table.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(table.getTableHeader(),
                    java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, magHeader.x + 2, magHeader.y + 2, 1, false));
            // sorted by magnitude, largest first
            assertEquals("5.40", table.getValueAt(0, 5));
            table.setRowSelectionInterval(0, 0);
            // A click count of 2 on the selected row, event 2, merges it into the gather.
            table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        Seismogram seismogram = frame.getActiveGather().getSeismogram(0);
        // Event 2 at longitude 0 and the station at longitude 30, both on the equator, are 30
        // degrees apart.
        assertEquals(30.0, seismogram.gcarc, 1e-6);
        EventQueue.invokeAndWait(() -> assertEquals(30.0, frame.getActiveGather().getTravelTimeDist(), 1e-6));
        // The gather's reference time 0 must equal event 2's origin time to within 1 ms.
        assertEquals(frame.getActiveGather().refTimeToTimeInstant(0.0).getMillisecondTime(), seismogram.eventOriginTime.getMillisecondTime(), 1.0);
        // and the merged station positions
        File stationXml = folder.newFile("stations.xml");
        Files.writeString(stationXml.toPath(), "<FDSNStationXML xmlns=\"http://www.fdsn.org/xml/station/1\" schemaVersion=\"1.0\"><Source>t</Source>"
                + "<Created>2020-04-01T00:00:00</Created><Network code=\"XX\"><Station code=\"EQS\"><Latitude>0.0</Latitude>"
                + "<Longitude>35.0</Longitude><Elevation>0.0</Elevation><Site><Name>EQS</Name></Site></Station></Network></FDSNStationXML>");
        // Here the dialog's host box is given a local file path. The station moves to longitude
        // 35, so the travel-time distance becomes 35.
        answerDialog(stationXml.getPath(), "Merge");
        clickMenu(frame, 1);
        EventQueue.invokeAndWait(() -> assertEquals(35.0, frame.getActiveGather().getTravelTimeDist(), 1e-6));
    }

    @Test
    public void stationAndDataQueriesAndAHostThatRefuses() throws Exception {
        File stationXml = folder.newFile("stations.xml");
        Files.writeString(stationXml.toPath(), "<?xml version=\"1.0\"?><FDSNStationXML xmlns=\"http://www.fdsn.org/xml/station/1\" "
                + "schemaVersion=\"1.0\"><Source>test</Source><Created>2020-04-01T00:00:00</Created><Network code=\"XX\">"
                + "<Station code=\"ABC\"><Latitude>10.0</Latitude><Longitude>20.0</Longitude><Elevation>5.0</Elevation>"
                + "<Site><Name>ABC</Name></Site></Station></Network></FDSNStationXML>");
        File data = SeisGram2KTest.writeMiniSeed(folder.newFile("data.mseed"), "ABC", new int[] { 1, 2, 3 }, 0);
        webService = new FdsnWebService(0, null, stationXml, new File[] { data });
        webService.start();
        String host = "127.0.0.1:" + webService.getPort();
        SeisGram2KFrame frame = start("-locale=en_US");
        // A dataselect query for station XX.ABC over one day, opened as a URL.
        String query = "http://" + host + "/fdsnws/dataselect/1/query?net=XX&sta=ABC&starttime=2020-04-09T00:00:00&endtime=2020-04-10T00:00:00";
        // The call is expected to return 1, for the one seismogram read.
        EventQueue.invokeAndWait(() -> assertEquals(1,
                frame.openFile(0, new SeismogramURL[] { new SeismogramURL(query, 0, Seismogram.FORMAT_AUTO, "SUN_UNIX") }, false, true)));
        Seismogram seismogram = frame.getActiveGather().getSeismogram(0);
        assertEquals("ABC", seismogram.channel.staName);

        answerDialog(host, "Merge");
        clickMenu(frame, 1);
        // After the merge, the latitude comes from the StationXML served.
        assertEquals(10.0, seismogram.channel.staPosition.latitude, 1e-6);

        // Port 1 on the loopback address is expected to refuse the connection, which must appear
        // as an error in the message area.
        answerDialog("127.0.0.1:1", "Merge");
        clickMenu(frame, 1);
        assertTrue(frame.messageArea.getText().contains("ERROR: cannot read 127.0.0.1:1"));
    }

}
