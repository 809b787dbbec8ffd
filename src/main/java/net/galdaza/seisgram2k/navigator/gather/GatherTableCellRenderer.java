/*
 * Colors the background of unselected rows by whether their gather lies in the currently displayed
 * range. The sorter turns the view row into a gather index, which the model checks against its
 * stored range.
 */
package net.galdaza.seisgram2k.navigator.gather;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class GatherTableCellRenderer extends DefaultTableCellRenderer {

    protected GatherTableModel tableModel;
    protected GatherTableSorter sorter;
    protected Color displayedBacgroundColor = Color.pink;

    public GatherTableCellRenderer(GatherTableModel tableModel, GatherTableSorter sorter) {
        super();
        this.tableModel = tableModel;
        this.sorter = sorter;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (!isSelected) {

            // highlight rows of gathers currently displayed
            if (tableModel.getGatherIsDisplayed(sorter.getGatherIndexFor(row))) {
                setBackground(displayedBacgroundColor);
            } else {
                // The renderer component is reused for every cell, so without this reset a pink
                // background would carry over to other rows.
                setBackground(table.getBackground());
            }

        }

        return (this);
    }

}
