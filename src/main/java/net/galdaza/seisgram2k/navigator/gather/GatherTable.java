/*
 * Builds the gather table view on a GatherTableSorter that wraps the given model. The sorter
 * handles header clicks, and a SortableTableListSelectionModel built on the sorter supports
 * selecting multiple rows. Column widths come from the model's character lengths, and each column
 * gets a renderer that highlights displayed gathers. Row lookups go through the sorter to map view
 * rows to gathers.
 */
package net.galdaza.seisgram2k.navigator.gather;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.SortableTableListSelectionModel;

public class GatherTable
	extends JTable
{

    private static final boolean VERBOSE = false;
    protected GatherTableSorter sorterTableModel;
    protected SeisGram2KFrame parent;

    public GatherTable(GatherTableModel tableModel, Font font, SeisGram2KFrame parent)
    {

	super();
	this.parent = parent;

	GatherTableSorter sorterTableModel = new GatherTableSorter(tableModel);
	// The sorter, not the raw model, is the table's model, so every row number the table reports
	// is a sorted view row.
	super.setModel(sorterTableModel);

	sorterTableModel.addMouseListenerToHeaderInTable(this);

	this.sorterTableModel = sorterTableModel;
	setSelectionModel(new SortableTableListSelectionModel(sorterTableModel));
	setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	// AUTO_RESIZE_OFF so that horizontal scrollbar is used
	setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

	getTableHeader().setReorderingAllowed(true);

	// help for table
	setToolTipText(SeisGramText.TRACE_GROUP_NAVIGATOR_TABLE_TOOLTIP);

	// set the column widths
	TableColumnModel colModel = getColumnModel();
	setFont(font);
	FontMetrics fm = this.getFontMetrics(font);

	for (int i = 0; i < sorterTableModel.getColumnCount(); i++) {
	    TableColumn column = colModel.getColumn(i);
	    // Width is (character length + 1) times the width of 'm', so a length of 8 with 'm' 7
	    // pixels wide gives 63 pixels.
	    column.setPreferredWidth(fm.charWidth('m') * (tableModel.getColumnCharacterLength(i) + 1));
	    
	    column.setCellRenderer(new GatherTableCellRenderer(tableModel, sorterTableModel));
	}
    }

    public boolean gathersSelected()
    {
	if (getSelectedRowCount() > 0) {
	    return (true);
	} else {
	    return (false);
	}
    }

    public void viewSelectedGathers()
    {
	int[] sel = getSelectedRows();
	if (sel == null || sel.length < 1) {
	    parent.writeMessage("ERROR: No gathers selected.", VERBOSE);
	    return;
	}
    }

    public int getGatherIndexFor(int selRow)
    {
	return (sorterTableModel.getGatherIndexFor(selRow));
    }

    public GatherPanel getGatherFor(int selRow)
    {
	return (sorterTableModel.getGatherFor(selRow));
    }

}
