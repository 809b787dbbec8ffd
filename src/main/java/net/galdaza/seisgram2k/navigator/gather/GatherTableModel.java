/*
 * Turns a collection of gathers into a read-only table. Each gather becomes one row summarising
 * its seismograms' network, station, channel, distance, azimuth and back azimuth, with the
 * GatherPanel kept in an extra trailing slot that is not a visible column. The constructor
 * collects rows through addGather and toTableObjectArray, then init copies them into data. The
 * navigator stores the displayed range here through gatherDisplayUpdated, so renderers can test
 * each gather with getGatherIsDisplayed.
 */
package net.galdaza.seisgram2k.navigator.gather;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.galdaza.geog.GeogConstants;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.swing.SortableTableModel;

public class GatherTableModel
	extends SortableTableModel
{

    // for sortListener
    protected String sortColumnName = "";

    // columnNames array contains all the column names we will display in the navigator
    // except the last element will hold a reference to the associated gather
    public static final String[] COLUMN_NAMES = {

	"net",
	"sta",
	"chan",
	"gcarc",
	"az",
	"baz"
    };

    // sortableColumnNames contains only the names of the columns that are sortable
    public static final String[] SORTABLE_COLUMN_NAMES = {
	"net",
	"sta",
	"chan",
	"gcarc",
	"az",
	"baz"
    };
    // first sorted column
    public static final String DATABASE_SORT_DEFAULT = "sta";
    /**
     * There is one row per gather, each with columnNames.length + 1 entries, and the last entry is
     * the GatherPanel.
     */
    protected Object[][] data;
    protected String[] columnNames;
    // gatherIndex retains the index at which the last element (containing a reference to the associated gather) is located 
    // it is initialized in toTableObjectArray
    protected int gatherIndex = -1;
    /**
     * A value of -1 means no displayed range is known yet, and getGatherIsDisplayed then returns
     * false for every index.
     */
    protected int firstVisible = -1;
    protected int lastVisible = -1;

    // constructor for a collection of gathers
    public GatherTableModel(Collection<GatherPanel> gatherList)
    {

	Vector rows = new Vector();
	Iterator itr = gatherList.iterator();
	while (itr.hasNext()) {
	    GatherPanel gather = (GatherPanel) itr.next();
	    rows = addGather(rows, gather);
	}

	init(rows);
    }

    public void init(Vector rows)
    {
	columnNames = getTableColumnNames();
	// The extra column holds the gather reference, but getColumnCount reports only
	// columnNames.length, so the table never shows it.
	data = new Object[rows.size()][columnNames.length + 1];

	for (int i = 0; i < data.length; i++) {
	    Object[] ob = (Object[]) rows.elementAt(i);

	    for (int j = 0; j < columnNames.length + 1; j++) // + 1 for 'gather' reference
            {
		data[i][j] = ob[j];
	    }

	}

    }

    // add a gather to the list of gathers in the table
    public Vector<Object[]> addGather(Vector<Object[]> rows, GatherPanel gather)
    {
	rows.addElement(toTableObjectArray(gather));
	return (rows);
    }

    // convert this object to array of objects for insertion into JTable
    public Object[] toTableObjectArray(GatherPanel gather)
    {
	Object[] obs = new Object[COLUMN_NAMES.length + 1];
	for (int i = 0; i < obs.length; i++) {
	    obs[i] = null;
	}

	gatherIndex = obs.length - 1;
	obs[gatherIndex] = gather;
	
	// Each column starts from the first seismogram's value and is merged with the rest: a
	// differing text value gets one '+' appended, and a differing number becomes -1.
	Seismogram[] seis = gather.getSeismograms();
	for(Seismogram s : seis) {
	    
	    // net
	    int column = 0;
	    String name = s.getChannel().network;
	    String obsVal = (String)obs[column];
	    if(obsVal == null) {
		obs[column] = name;
	    }
	    else if( !obsVal.contains(name) && !obsVal.endsWith("+")) {
		obs[column] = obsVal + "+";
	    }
	    
	    // sta
	    ++column;
	    name = s.getChannel().staName;
	    obsVal = (String)obs[column];
	    if(obsVal == null) {
		obs[column] = name;
	    }
	    else if( !obsVal.contains(name) && !obsVal.endsWith("+")) {
		obs[column] = obsVal + "+";
	    }
	    
	    // chan
	    ++column;
	    name = s.getChannel().chanName;
	    obsVal = (String)obs[column];
	    if(obsVal == null) {
		obs[column] = name;
	    }
	    else if( !obsVal.contains(name) && !obsVal.endsWith("+")) {
		obs[column] = obsVal + "+";
	    }
	    
	    // gcarc
	    ++column;
	    // Distance is scaled by KM2DEG and rounded to two decimals, so a product of 12.3456 gives
	    // 12.35.
	    double ddVal = Math.round(s.dist * GeogConstants.KM2DEG * 100.) / 100.;
	    Double obDobjVal = (Double)obs[column];
	    if(obDobjVal == null) {
		obs[column] = new Double(ddVal);
	    }
	    else if( !obDobjVal.equals(ddVal)) {
		obs[column] = new Double(-1.);
	    }
	    
	    // az
	    ++column;
	    // Azimuths are rounded to one decimal, so 123.46 gives 123.5.
	    ddVal = Math.round(s.az * 10.) / 10.;
	    obDobjVal = (Double)obs[column];
	    if(obDobjVal == null) {
		obs[column] = new Double(ddVal);
	    }
	    else if( !obDobjVal.equals(ddVal)) {
		obs[column] = new Double(-1.);
	    }
	    
	    // baz
	    ++column;
	    ddVal = Math.round(s.baz * 10.) / 10.;
	    obDobjVal = (Double)obs[column];
	    if(obDobjVal == null) {
		obs[column] = new Double(ddVal);
	    }
	    else if( !obDobjVal.equals(ddVal)) {
		obs[column] = new Double(-1.);
	    }
	}

	return (obs);
    }

    //--- table model methods ---/
    public void gatherDisplayUpdated(int firstVisible, int lastVisible)
    {
	this.firstVisible = firstVisible;
	this.lastVisible = lastVisible;
    }

    public boolean getGatherIsDisplayed(int i)
    {

	// Both bounds are inclusive, so a range of 3..5 covers indices 3, 4 and 5, and any negative
	// bound means nothing is displayed.
	return i >= firstVisible && i <= lastVisible 
		&& firstVisible >= 0 && lastVisible >= 0;
    }

    public String[] getTableColumnNames()
    {
	return (COLUMN_NAMES);
    }

    public String[] getSortableTableColumnNames()
    {
	return (SORTABLE_COLUMN_NAMES);
    }

    public int getColumnCount()
    {
	return (columnNames.length);
    }

    public int getRowCount()
    {
	return (data.length);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
	return (false);
    }

    public void setValueAt(Object value, int row, int col)
    {
	// table is read-only
    }

    public Object getValueAt(int row, int col)
    {
	return (data[row][col]);
    }

    public Class getColumnClass(int column)
    {
	// The class is taken from row 0 only, and an empty table or a null in row 0 reports String.
	Object value = null;
	if (getRowCount() > 0) {
	    value = getValueAt(0, column);
	}
	if (value == null) {
	    return (new String().getClass());
	}
	return (value.getClass());
    }

    public String getColumnName(int col)
    {
	return (columnNames[col]);
    }

    public int getColumnCharacterLength(int col)
    {

	int l = getColumnName(col).trim().length();

	try {
	    // Double columns get at least 8 characters and Integer columns at least 4, or the header
	    // length if longer, while text columns use the longest trimmed value. A null or non-String
	    // text value throws, and the width falls back to 6.
	    if (getColumnClass(col).isInstance(new Double(0.))) {
		return (Math.max(8, l));
	    } else if (getColumnClass(col).isInstance(new Integer(0))) {
		return (Math.max(4, l));
	    } else {
		for (int i = 0; i < getRowCount(); i++) {
		    String val = (String) getValueAt(i, col);
		    l = Math.max(val.trim().length(), l);
		}
		return (l);
	    }
	} catch (Exception ex) {
	    return (6);
	}
    }

    // array methods
    public static String[] concatenateNames(String[] nameArray1, String[] nameArray2)
    {

	int arraySize = nameArray1.length + nameArray2.length;
	String[] retArray = new String[arraySize];

	for (int i = 0; i < nameArray1.length; i++) {
	    retArray[i] = nameArray1[i];
	}
	for (int i = nameArray1.length; i < arraySize; i++) {
	    retArray[i] = nameArray2[i - nameArray1.length];
	}

	return (retArray);
    }

    // Sorting methods
    public String getCurrentSortColumnName()
    {
	return (sortColumnName);
    }

    public boolean isColumnSortable(int column)
    {
	String columnName = getTableColumnNames()[column];
	String[] sortableNames = getSortableTableColumnNames();
	for (int i = 0; i < sortableNames.length; i++) {
	    if (sortableNames[i].equals(columnName)) {
		return (true);
	    }
	}
	return (false);
    }

    public Object getValueAt(int row, String columnName)
    {
	int n = getColForName(columnName);
	if (n < 0) {
	    return (null);
	}
	return (data[row][n]);
    }

    public int getColForName(String name)
    {
	String[] names = getTableColumnNames();
	int i;
	for (i = 0; i < names.length; i++) {
	    // Matching ignores case, so 'STA' finds column 1, while an unknown name gives -1 and
	    // getValueAt(row, name) then returns null.
	    if (name.equalsIgnoreCase(names[i])) {
		break;
	    }
	}
	if (i < names.length) {
	    return (i);
	} else {
	    return (-1);
	}
    }

}
