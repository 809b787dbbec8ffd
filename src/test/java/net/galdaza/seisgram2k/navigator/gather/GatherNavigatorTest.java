/*
 * Tests the gather navigator. The first test checks that the sorting table wrapper reports a model
 * change at the view row that shows it. The second opens three SAC files in a main frame and opens
 * the navigator from the menu. It then checks the rows, sorts them by header clicks, shows a
 * gather by double click and launches a child viewer from the selected rows. Swing work runs
 * inside EventQueue.invokeAndWait, and windows are found through Frame.getFrames.
 */
package net.galdaza.seisgram2k.navigator.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.galdaza.seisgram2k.SeisGram2K;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGram2KTest;
import net.galdaza.seisgramutils.SeismogramURL;

public class GatherNavigatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeWindows() {
        // Disposes every frame after each test, including those the application opened, so that no
        // window stays open into the next test.
        for (Frame frame : Frame.getFrames())
            frame.dispose();
    }

    /**
     * Builds a single MOUSE_CLICKED event 2 pixels inside the column's header rectangle and
     * dispatches it straight to the header, so it is handled at once rather than queued; callers
     * use it inside invokeAndWait.
     */
    static void clickHeader(JTableHeader header, int column) {
        Rectangle r = header.getHeaderRect(column);
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
    }

    @Test
    public void aSortedViewReportsTheRowItShowsAChangedValueIn() {
        javax.swing.table.DefaultTableModel model = new javax.swing.table.DefaultTableModel(new Object[][] { { "b" }, { "a" } }, new Object[] { "sta" });
        net.galdaza.swing.TableSorter sorter = new net.galdaza.swing.TableSorter(model);
        // Sorted ascending, view row 0 shows "a", which is model row 1, and view row 1 shows "b".
        sorter.sortByColumn(0, true);
        Vector<javax.swing.event.TableModelEvent> events = new Vector<>();
        sorter.addTableModelListener(events::add);
        // model row 1 is the view's row 0
        model.setValueAt("c", 1, 0);
        // Accepts any event range that covers view row 0, whether it names that row alone or a
        // wider span.
        assertTrue(events.get(0).getFirstRow() <= 0 && events.get(0).getLastRow() >= 0);
    }

    @Test
    public void listsSortsShowsAndLaunchesAChildViewer() throws Exception {
        String sta1 = SeisGram2KTest.writeStationSac(folder.newFile("1.sac"), "STA1", 44.0f, 7.5f, 5.0).getPath();
        String sta2 = SeisGram2KTest.writeStationSac(folder.newFile("2.sac"), "STA2", 44.8f, 8.9f, 8.0).getPath();
        String sta3 = SeisGram2KTest.writeStationSac(folder.newFile("3.sac"), "STA3", 43.2f, 5.4f, 9.0).getPath();
        new SeisGram2K(new String[] { "-locale=en_US", sta1 });
        // Takes the last frame returned as the one the constructor just created.
        SeisGram2KFrame frame = (SeisGram2KFrame) Frame.getFrames()[Frame.getFrames().length - 1];
        EventQueue.invokeAndWait(() -> {
            // Opens STA2 and STA3 in one call, which the assertions below expect to produce a
            // single second gather.
            frame.openFile(1, new SeismogramURL[] { new SeismogramURL(sta2, 1, "SAC", "SUN_UNIX"),
                    new SeismogramURL(sta3, 1, "SAC", "SUN_UNIX") }, false, true);
            frame.getJMenuBar().getMenu(2).getItem(0).doClick();
        });
        // Frame.getFrames also returns frames already disposed, so only displayable ones are kept.
        Vector<Frame> frames = new Vector<Frame>();
        for (Frame f : Frame.getFrames())
            if (f.isDisplayable())
                frames.add(f);
        GatherNavigator navigator = (GatherNavigator) frames.stream().filter(f -> f instanceof GatherNavigator).findFirst().get();
        EventQueue.invokeAndWait(() -> {
            GatherTable table = navigator.gatherTable;
            assertEquals(2, table.getRowCount());
            assertEquals("STA1", table.getValueAt(0, 1));
            // STA2 and STA3 share a gather: "+" and -1 for values that differ
            assertEquals("STA2+", table.getValueAt(1, 1));
            assertEquals(-1.0, table.getValueAt(1, 3));
            assertEquals(0.33, (Double) table.getValueAt(0, 3), 0.005);
            // the second gather, opened last, is shown
            assertTrue(navigator.gatherTableModel.getGatherIsDisplayed(1));

            // Sorting column 3 ascending puts STA2+ with -1.0 ahead of STA1 with about 0.33, and
            // getGatherFor maps view row 0 back to gather index 1.
            clickHeader(table.getTableHeader(), 3);
            assertEquals("STA2+", table.getValueAt(0, 1));
            assertTrue(table.getGatherFor(0) == frame.getGatherListElementAt(1));
            // the selection follows its gather when sorted again (descending)
            table.setRowSelectionInterval(1, 1);
            // A second click reverses the order, so STA1, selected at row 1, moves to row 0 and
            // stays selected.
            clickHeader(table.getTableHeader(), 3);
            assertEquals(0, table.getSelectedRow());
            assertEquals("STA1", table.getValueAt(0, 1));
            // a double click shows the selected gather
            Rectangle cell = table.getCellRect(0, 1, true);
            // A click count of 2 on row 0, now the STA1 gather at index 0, counts as a double
            // click.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false));
            assertTrue(navigator.gatherTableModel.getGatherIsDisplayed(0));

            table.setRowSelectionInterval(0, 1);
            navigator.buttonChildSeisGram2K.doClick();
        });
        // Any other displayable SeisGram2KFrame is taken as the child; if none exists, child stays
        // null and the next assertion throws a NullPointerException.
        SeisGram2KFrame child = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof SeisGram2KFrame && f != frame && f.isDisplayable())
                child = (SeisGram2KFrame) f;
        assertEquals(2, child.getGatherListSize());
        assertEquals("STA1", child.getGatherListElementAt(0).getSeismograms()[0].channel.staName);
        assertEquals(2, child.getGatherListElementAt(1).getNumberSeismograms());
        // the child works on its own copies
        assertTrue(child.getGatherListElementAt(0).getSeismograms()[0] != frame.getGatherListElementAt(0).getSeismograms()[0]);
        // the navigator keeps its selection
        EventQueue.invokeAndWait(() -> assertEquals(2, navigator.gatherTable.getSelectedRowCount()));
    }

}
