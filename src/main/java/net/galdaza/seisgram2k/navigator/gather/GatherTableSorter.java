/*
 * Wraps a gather table model in a sorter, so that a sorted view row can be turned into its model
 * row through the indexes array before cell values or gather panels are read.
 */
package net.galdaza.seisgram2k.navigator.gather;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.swing.TableSorter;

public class GatherTableSorter extends TableSorter {

  public GatherTableSorter(GatherTableModel model) {
    super(model);
  }

  public Object getValueAt(int rowIndex, String columnName) {
    checkModel();
    // Goes through indexes to read the model row behind view row rowIndex.
    return ((GatherTableModel) model).getValueAt(indexes[rowIndex], columnName);
  }

  public int getGatherIndexFor(int row) {
    checkModel();
    return indexes[row];
  }

  public int getRowFor(int gatherIndex) {
    checkModel();
    for (int row : indexes) {
      if (indexes[row] == gatherIndex) {
        return row;
      }
    }
    return -1;
  }

  public GatherPanel getGatherFor(int row) {
    GatherTableModel tableModel = (GatherTableModel) getModel();
    final int column = tableModel.gatherIndex;
    // A negative gatherIndex means the model has no gather column, so no panel is returned.
    if (column < 0) {
      return null;
    } else {
      return (GatherPanel) tableModel.data[getGatherIndexFor(row)][column];
    }
  }
}
