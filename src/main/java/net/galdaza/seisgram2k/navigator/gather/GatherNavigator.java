/*
 * Shows a window that lists the main frame's gathers in a sortable table and links it to the
 * gather display manager. loadGatherTable replaces any previous table with one built from a gather
 * collection. The manager then calls gatherDisplayUpdated with the visible range, which highlights
 * those rows and scrolls to them. Double-clicking a row asks the manager to center the display on
 * that gather, the toolbar button opens a child frame with the selected gathers, and closing the
 * window notifies the manager.
 */
package net.galdaza.seisgram2k.navigator.gather;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import net.galdaza.seisgram2k.GatherDisplayManager;
import net.galdaza.seisgram2k.GatherDisplayUpdateListener;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.AJLJButton;

public class GatherNavigator
	extends JFrame
	implements TableColumnModelListener, ActionListener, MouseListener, KeyListener, WindowListener, GatherDisplayUpdateListener
{

    protected SeisGram2KFrame seisFrame = null;
    protected GatherDisplayManager gatherDisplayManager = null;
    protected JToolBar menuPanel = null;
    protected JScrollPane tableScrollPane = null;
    protected AJLJButton buttonChildSeisGram2K = null;

    protected GatherTable gatherTable = null;
    protected GatherTableModel gatherTableModel = null;
    protected Font fixedWidthFont = null;

    public GatherNavigator(SeisGram2KFrame seisGram, GatherDisplayManager gatherDisplayManager)
    {

	this.seisFrame = seisGram;
	this.gatherDisplayManager = gatherDisplayManager;

	setTitle(SeisGramText.TRACE_GROUP_NAVIGATOR);

	// gatherDisplayUpdated dereferences gatherTable and gatherTableModel, so loadGatherTable must
	// have run before the first update arrives through this registration.
	gatherDisplayManager.addGatherDisplayUpdateListener(this);
	this.addWindowListener(this);

	menuPanel = new JToolBar();
	// This FlowLayout is replaced two lines later by a vertical BoxLayout, which is the layout in
	// effect.
	menuPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
	menuPanel.setRollover(false);
	BoxLayout layout = new BoxLayout(menuPanel, BoxLayout.Y_AXIS);
	menuPanel.setLayout(layout);

	if (buttonChildSeisGram2K == null) {
	    buttonChildSeisGram2K = new AJLJButton(this, this, null);
	}
	if (seisGram.getIconImage() != null) {
	    buttonChildSeisGram2K.setImage(seisGram.getIconImage());
	}
	buttonChildSeisGram2K.setToolTipText(SeisGramText.TRACE_GROUP_NAVIGATOR_CHILD_SG2K_TOOLTIP);
	menuPanel.add(buttonChildSeisGram2K);

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(menuPanel, BorderLayout.NORTH);
    }

    // initialize with a new table 
    public int loadGatherTable(Collection<GatherPanel> gatherList)
    {

	// remove any previous table
	if (tableScrollPane != null) {
	    // Removing the old scroll pane first keeps only one table in the center region.
	    getContentPane().remove(tableScrollPane);
	}

	// create a new table
	gatherTableModel = new GatherTableModel(gatherList);
	// A monospaced font lets GatherTable's column widths, computed from the width of 'm', fit the
	// text.
	fixedWidthFont = new Font("Monospaced", Font.PLAIN, seisFrame.DEFAULT_FONT_SIZE);
	gatherTable = new GatherTable(gatherTableModel, fixedWidthFont, seisFrame);
	gatherTable.addMouseListener(this);
	gatherTable.getColumnModel().addColumnModelListener(this);
	// The viewport takes the table's preferred size, so pack sizes the window to show the whole
	// table.
	gatherTable.setPreferredScrollableViewportSize(gatherTable.getPreferredSize());
	// This replaces the AUTO_RESIZE_OFF that GatherTable sets in its constructor.
	gatherTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	tableScrollPane = new JScrollPane(gatherTable);
	getContentPane().add(tableScrollPane, BorderLayout.CENTER);

	pack();

	return (gatherTableModel.getRowCount());
    }

    public void gatherDisplayUpdated(int firstVisible, int lastVisible)
    {

	// The model stores the range first, so the cell renderer highlights the right gathers on the
	// repaint at the end.
	gatherTableModel.gatherDisplayUpdated(firstVisible, lastVisible);

	// The first two scrolls pass the gather indices straight in as row numbers. The third converts
	// the middle gather index to its sorted row with getRowFor, for example (4+9)/2 = 6, so that
	// row is the last one scrolled into view.
	gatherTable.scrollRectToVisible(
		new Rectangle(gatherTable.getCellRect(firstVisible, 0, true)));
	gatherTable.scrollRectToVisible(
		new Rectangle(gatherTable.getCellRect(lastVisible, 0, true)));

	gatherTable.scrollRectToVisible(
		new Rectangle(gatherTable.getCellRect(
				gatherTable.sorterTableModel.getRowFor((firstVisible + lastVisible) / 2),
				0, true)));
	
	gatherTable.repaint();

    }

    protected void launchChildSeisGram2K()
    {
	// These are view rows, and getGatherFor maps each one through the sorter to the gather shown
	// there.
	int[] selectedRow = gatherTable.getSelectedRows();
	if (selectedRow.length < 1) {
	    return;
	}
	
	int j = 0;
	GatherPanel[] gatherList = new GatherPanel[selectedRow.length];
	for (int i : selectedRow) {
	    gatherList[j++] = gatherTable.getGatherFor(i);
	}
	
	seisFrame.launchChildSeisGram2K(gatherList);
	
	seisFrame.toFront();
	// toFront loads a new table: the launched gathers are selected in it again
	for (GatherPanel gather : gatherList) {
	    // A gather's position in the frame's gather list is its gather index, which the new
	    // table's sorter turns back into a view row.
	    int row = gatherTable.sorterTableModel.getRowFor(seisFrame.getGatherList().indexOf(gather));
	    gatherTable.addRowSelectionInterval(row, row);
	}
    }

    protected void centerVisibleGroupsOnSelected()
    {
	int selectedRow = gatherTable.getSelectedRow();
	if (selectedRow < 0)
	    return;
	// Only the lead selected row is used, even under multiple selection, and it is translated to a
	// gather index before the manager centers on it.
	gatherDisplayManager.centerVisibleGroupsOn(gatherTable.getGatherIndexFor(selectedRow));
    }

    public void columnAdded(TableColumnModelEvent tcme)
    {
    }

    public void columnRemoved(TableColumnModelEvent tcme)
    {
    }

    public void columnMoved(TableColumnModelEvent tcme)
    {
    }

    public void columnMarginChanged(ChangeEvent ce)
    {
    }

    public void columnSelectionChanged(ListSelectionEvent lse)
    {
    }

    //ActionListener
    public void actionPerformed(ActionEvent event)
    {

	if (event.getSource().equals(buttonChildSeisGram2K)) {
	    launchChildSeisGram2K();
	    return;
	}
    }
    // KeyListener

    public void keyTyped(KeyEvent kevent)
    {
    }

    public void keyPressed(KeyEvent kevent)
    {
    }

    public void keyReleased(KeyEvent kevent)
    {
    }
    // MouseListener

    public void mouseClicked(MouseEvent event)
    {
	// Only an unconsumed double click centers the display, and consuming it stops another listener
	// on the same event from acting too.
	if (event.getClickCount() == 2 && !event.isConsumed()) {
	    event.consume();
	    centerVisibleGroupsOnSelected();
	}
    }

    public void mousePressed(MouseEvent event)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    // WindowListener
    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
	// Lets the manager know the user is closing the navigator window.
	gatherDisplayManager.gatherNavigatorClosing();
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }
}
