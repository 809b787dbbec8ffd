/*
 * Provides a help navigator pane for full-text search over the views it is given. The user types a
 * query, picks all words, any word or boolean matching and case sensitivity, and starts the search
 * with Enter or the Search button. actionPerformed records the query in a drop-down history and
 * opens a modal SearchWorker dialog whose background thread runs the search on a SearchModel. When
 * the dialog closes, a status line reports the hit count and the first result row is selected.
 * Selecting a row fires topic-selected events, and the Open button, a double-click or Enter fires
 * topic-activated for the chosen row.
 */
package oracle.help.navigator.searchNavigator;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import oracle.bali.ewt.button.DialogButtonBar;
import oracle.bali.ewt.grid.CellInputHandler;
import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.TwoDModelAdapter;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.painter.ImagePainter;
import oracle.bali.ewt.painter.TextPainter;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.table.TableEvent;
import oracle.bali.ewt.table.TableResizeListener;
import oracle.bali.ewt.util.WindowUtils;
import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.common.navigator.searchNavigator.SearchModel;
import oracle.help.common.search.BooleanExpression;
import oracle.help.common.search.QueryStringBreaker;
import oracle.help.common.search.SearchExpression;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.java.util.MnemonicUtils;
import oracle.help.navigator.LazyNavigator;

/**
 * SearchNavigator is a Navigator that displays topics according to
 * search results for its views.
 *
 */

public class SearchNavigator extends LazyNavigator implements ItemListener, ActionListener
{
    /**
     * Returns null until doInitializationNow has built the result table, because the selection
     * listener is only created there; afterwards it gives the topic for the selected row, or null
     * when no row is selected.
     */
    public Topic getCurrentSelection()
    {
        if (_selectionListener != null)
        {
            return _selectionListener.getSelectedTopic();
        }
        return null;
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
    }

    /**
     * Handles two kinds of event: the Open button, or a synthetic event with it as source,
     * activates the selected topic; any other source, either the Search button or Enter in the
     * combo editor, runs a search.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e != null)
        {
            if (e.getSource() != _openButton)
            {
                // The flag is tested and set under the lock so that a second search request
                // returns at once while a search is already running; it is cleared again after the
                // search dialog closes.
                synchronized(this)
                {
                    if (_doingSearch) return;
                    _doingSearch = true;
                }
                String searchText = null;
                // Reads the editor's current text rather than the selected model item, so text
                // typed but not yet in the history is what gets searched.
                Object selItem = _searchField.getEditor().getItem();
                if (selItem != null)
                    searchText = selItem.toString();
                // All words is the fallback when neither the any-word nor the boolean radio button
                // is selected.
                int searchType = SEARCH_ALL_WORDS;
                if (_anyRadio.isSelected())
                    searchType = SEARCH_ANY_WORDS;
                else if (_booleanRadio.isSelected())
                    searchType = SEARCH_BOOLEAN;
                // Perform the search.
                if (searchText != null)
                {
                    // Whitespace-only input trims to an empty string and is ignored, so no search
                    // starts and the status label is left unchanged.
                    searchText = searchText.trim();
                    if (searchText.length() > 0)
                    {
                        UserQuery aQuery = new UserQuery(searchText, searchType,
                                                         _caseCheck.isSelected());
                        // Adding the query first puts it at index 0 of the history, and selecting
                        // index 0 makes the combo show it; that selection fires itemStateChanged,
                        // which sets the options from the query they were just read from.
                        _searchHistory.addQuery(aQuery);
                        _searchField.setSelectedIndex(0);
                        // Start with a putting up a busy cursor
                        WindowUtils.parentFrame(this).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Put up "Search in progress" message in status label.
                        _status.setText(_inProgress);
                        _status.invalidate();

                        // Open a popup which displays a "stop search" button.
                        SearchWorker searcher = new SearchWorker(WindowUtils.parentFrame(this),
                                                                 aQuery);
                        // The dialog is modal, so this call blocks until the worker thread
                        // finishes and disposes it; only then are the cursor reset and the results
                        // counted.
                        searcher.setVisible(true);
                        WindowUtils.parentFrame(this).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        // Update status based on search success.
                        int count = ((OHJSearchModelData)_searchModel.getSearchModelData()).getRowCount();
                        if (count > 0)
                        {
                            // Substitute the number in the message.
                            int index = _foundtopics.indexOf("%d");
                            // The message must contain %d, which is replaced by the count; for
                            // example "Found %d topics" with 12 hits becomes "Found 12 topics".
                            _status.setText(_foundtopics.substring(0, index) + count + _foundtopics.substring(index+2));
                            // Select the first row.
                            try {
                                Grid resultGrid = _resultTable.getGrid();
                                // Selecting row 0 triggers ResultTableSelectionListener, which
                                // enables the Open button and fires a topic-selected event for the
                                // first hit.
                                resultGrid.setSelection(new TwoDSelection(0, true));
                            } catch (Exception ex) {
                                // Ignore exceptions.
                            }
                         }
                        else
                            _status.setText(_failed);
                        _status.invalidate();
                    }
                }
                // Cleared outside the synchronized block after the blocking search returns, so a
                // later request can start a new search.
                _doingSearch = false;
            }
            else
            {
                // Does nothing when no row is selected, so a double-click or Enter on an empty
                // table fires no activation.
                Topic selectedTopic = _selectionListener.getSelectedTopic();
                if (selectedTopic != null) fireTopicActivated(selectedTopic);
            }
        }
    }

    /**
     * When the user picks an earlier query from the history drop-down, restores that query's case
     * and search-type settings into the check box and radio buttons; deselection events are
     * ignored.
     */
    public void itemStateChanged(ItemEvent e)
    {
        // Item was selected.
        if (e != null && e.getStateChange() == ItemEvent.SELECTED)
        {
            // Show the query attributes in the GUI.
            int index = _searchField.getSelectedIndex();
            if (index != -1)
            {
                UserQuery selectedQuery = _searchHistory.getQuery(index);
                if (selectedQuery != null)
                {
                    _caseCheck.setSelected(selectedQuery.getCaseSensitive());
                    _allRadio.setSelected(selectedQuery.getSearchType() == SEARCH_ALL_WORDS);
                    _anyRadio.setSelected(selectedQuery.getSearchType() == SEARCH_ANY_WORDS);
                    _booleanRadio.setSelected(selectedQuery.getSearchType() == SEARCH_BOOLEAN);
                }
            }
        }
    }

    /**
     * Looks the bundle up on every call using the current static locale, so the label follows
     * locale changes; a missing key raises the usual MissingResourceException.
     */
    public String getDefaultLabel()
    {
        ResourceBundle bundle = ResourceBundle.getBundle(GENERIC_RESOURCE_BUNDLE, StaticLocaleContext.getLocale());
        return bundle.getString(DEFAULT_LABEL_ID);
    }


    /**
     * Only read in doInitializationNow, so it must be called before initialization to decide
     * whether the Open button is added to the panel; the button is created and wired either way.
     */
    public void showOpenButton(boolean open)
    {
        _showOpenButton = open;
    }

    /**
     * Builds the search model before the UI, since _createResultsList wraps its data in the result
     * table, then lays out the query controls, the results table and the status row, and finally
     * loads the status and dialog messages.
     */
    protected void doInitializationNow()
    {
        // Create the search model.
        _searchModel =
            new SearchModel(new OHJSearchModelData(), getInitialViewsArray());
        ((OHJSearchModelData)_searchModel.getSearchModelData()).addModelListener(
                                                        new ResultTableDataListener());
        ResourceBundle bundle = ResourceBundle.getBundle(GENERIC_RESOURCE_BUNDLE, StaticLocaleContext.getLocale());
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(SPACE_SIZE, BORDER_SIZE));
        mainPanel.setBorder(new EmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        JPanel north = new JPanel();
        north.setLayout(new GridBagLayout());
        // Each component added with REMAINDER ends a grid row; the field label sits alone on a
        // row, the combo (RELATIVE) shares the next row with the Search button, and each check
        // box, label and radio button below gets its own row.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets.top = 0;
        c.insets.left = 0;
        // Search field
        _searchField = new JComboBox();
        // The history model doubles as the combo's list, so index i in the combo and getQuery(i)
        // always refer to the same UserQuery.
        _searchHistory = new SearchHistoryModel();
        _searchField.setModel(_searchHistory);
        _searchField.addItemListener(this);
        _searchField.setEditable(true);
        // The editor's action listener is what makes Enter in the text field start a search, with
        // the editor as the event source.
        _searchField.getEditor().addActionListener(this);
        JLabel label = MnemonicUtils.createLabel(bundle.getString("navigator.searchNavigator.fieldlabel"),
                                                 _searchField.getEditor().getEditorComponent());
        north.add(label, c);
        c.insets.top = 5;
        c.gridwidth = GridBagConstraints.RELATIVE;
        north.add(_searchField, c);
        c.insets.left = 5;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Search Button
        _searchButton = MnemonicUtils.createButton(bundle.getString("navigator.searchNavigator.search"));
        _searchButton.addActionListener(this);
        north.add(_searchButton, c);
        // The constraints are reset here because the settings from the button row would otherwise
        // carry over to the option rows.
        c.insets.top = 0;
        c.insets.left = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Case sensitive search check box
        _caseCheck = MnemonicUtils.createCheckBox(bundle.getString("navigator.searchNavigator.casesensitive"));
        north.add(_caseCheck, c);
        // Search type radio buttons (all words, any word or boolean)
        label = MnemonicUtils.createLabel(bundle.getString("navigator.searchNavigator.searchfor"));
        north.add(label, c);
        // Putting the three radio buttons in one group keeps exactly one search type selected,
        // with all words selected at first.
        ButtonGroup group = new ButtonGroup();
        _allRadio = MnemonicUtils.createRadioButton(bundle.getString("navigator.searchNavigator.allwords"), true);
        _anyRadio = MnemonicUtils.createRadioButton(bundle.getString("navigator.searchNavigator.anyword"), false);
        _booleanRadio = MnemonicUtils.createRadioButton(bundle.getString("navigator.searchNavigator.boolean"), false);
        group.add(_allRadio);
        group.add(_anyRadio);
        group.add(_booleanRadio);
        north.add(_allRadio, c);
        north.add(_anyRadio, c);
        north.add(_booleanRadio, c);
        mainPanel.add(north, BorderLayout.NORTH);

        JPanel center = new JPanel();
        center.setLayout(new BorderLayout(0, SPACE_SIZE));
        // The results list must be built before the next label, which uses _resultTable as its
        // mnemonic target.
        center.add(_createResultsList(bundle), BorderLayout.CENTER);
        label = MnemonicUtils.createLabel(bundle.getString("navigator.searchNavigator.selectinfo"), _resultTable);
        center.add(label, BorderLayout.NORTH);
        mainPanel.add(center, BorderLayout.CENTER);

        JPanel south = new JPanel();
        south.setLayout(new BorderLayout(SPACE_SIZE, 0));
        _status = MnemonicUtils.createLabel("");
        south.add(_status, BorderLayout.CENTER);
        _openButton = MnemonicUtils.createButton(bundle.getString("navigator.searchNavigator.openbutton"));
        // Disabled until the selection listener sees a selected row.
        _openButton.setEnabled(false);
        _openButton.addActionListener(this);
        if (_showOpenButton)
            south.add(_openButton, BorderLayout.EAST);
        mainPanel.add(south, BorderLayout.SOUTH);

        add(mainPanel, BorderLayout.CENTER);
        validate();

        // These messages are stored in static fields, so they are shared by all instances and read
        // by SearchWorker when it builds its dialog.
        _inProgress  = bundle.getString("navigator.searchNavigator.inprogress");
        _failed  = bundle.getString("navigator.searchNavigator.searchfailed");
        _foundtopics  = bundle.getString("navigator.searchNavigator.foundtopics");
        _searching = bundle.getString("navigator.searchNavigator.searching");
        _stopSearch = bundle.getString("navigator.searchNavigator.stopsearch");
        _doingSearch = false;
    }



    /**
     * Ignores null views and views whose type is not this navigator's class name; only matching
     * views are given to the search model.
     */
    protected void addViewNow(View view)
    {
        if (view != null && view.getType().equals(TYPE_SEARCH_NAVIGATOR))
        {
            _searchModel.addView(view);
        }
    }

    protected void removeViewNow(View view)
    {
        if (view != null && view.getType().equals(TYPE_SEARCH_NAVIGATOR))
        {
            _searchModel.removeView(view);
            // After the view's results are removed, scrolls the grid back to its origin so the
            // display does not stay scrolled past the shorter result list.
            _resultTable.getGrid().setCanvasOrigin(0,0);
        }
    }
    /**
     * Creates and returns the list of search results. This list is scrolled
     * through and the topic selected in this list becomes our current topic.
     */

    private JComponent _createResultsList(ResourceBundle bundle)
    {
        // The three column headers are rank, topic title and source, in the same order as the
        // model's columns and the painters and widths set below.
        String[] items = new String[3];
        items[0] = bundle.getString("navigator.searchNavigator.rank");
        items[1] = bundle.getString("navigator.searchNavigator.topictitle");
        items[2] = bundle.getString("navigator.searchNavigator.source");
        ArrayOneDModel headerDs = new ArrayOneDModel(items);
        // Construct table.
        _resultTable = new SpreadTable((OHJSearchModelData)_searchModel.getSearchModelData(), headerDs, null);
        _resultTable.setHorizontalSeparatorsVisible(false);
        _resultTable.setVerticalSeparatorsVisible(false);
        _resultTable.setScrollByRow(true);

        // Header changes.
        Header header = _resultTable.getColumnHeader();
        // Keep the column headers fixed with respect to the table.
        header.setCanMoveItems(false);
        // Don't allow User to select headers.
        header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
        // Associate our header input handler.
        header.setItemInputHandler((OHJSearchModelData)_searchModel.getSearchModelData());

        // Grid changes.
        Grid grid = _resultTable.getGrid();
        // Allow only single row selection.
        grid.setGridSelectionManager(GeneralGridSelectionManager.
                                    createSingleRowSelectionManager());
        // Prefer four rows on screen in the navigator.
        grid.setPreferredRowsOnScreen(4);
        // Paint the first column with an image painter.
        grid.setColumnPainter(0, new ImagePainter(0));
        // Assign the topic titles to the second column.
        grid.setColumnPainter(1, new TextPainter());

        // Change the default input handler to guide clicks to Topic Selection.
        grid.setDefaultInputHandler(new ResultTableInputHandler());
        // Create an adjusting table resize listener.
        TableResizer resizeListener = new TableResizer();
        // Registered both as a table resize listener and, further down, as a component listener on
        // the scroll pane; the fixed widths set next are only initial values that the first resize
        // replaces.
        _resultTable.addResizeListener(resizeListener);
        // Initialize the column sizes.
        _resultTable.setColumnWidth(0, 100);
        _resultTable.setColumnWidth(1, 150);
        _resultTable.setColumnWidth(2, 100);
        // Create a property change listener to handle selection changes in the result table.
        _selectionListener = new ResultTableSelectionListener();
        // This listener is also what getCurrentSelection and the Open action read the selected row
        // from.
        _resultTable.addPropertyChangeListener(_selectionListener);
        // Encapsulate the Spread Table in a Scroll pane so that we can show scrollbars.

        JComponent component = new JScrollPane(_resultTable,
                                               JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Make the table resize listener a component listener on the scroll pane, so
        // that we get notified every time it is resized.
        component.addComponentListener(resizeListener);
        // The scroll pane is returned rather than the table, so the pane is what gets resized and
        // drives TableResizer.componentResized.
        return component;
    }

    /**
     * SPACE_SIZE is half of BORDER_SIZE, giving 5 pixels of spacing between panels inside a
     * 10-pixel border.
     */
    private static int BORDER_SIZE = 10;
    private static int SPACE_SIZE = BORDER_SIZE/2;
    private static String GENERIC_RESOURCE_BUNDLE = "oracle.help.resource.Generic";
    private static String MENU_RESOURCE_BUNDLE = "oracle.help.resource.MenuLabels";
    private static String TYPE_SEARCH_NAVIGATOR = "oracle.help.navigator.searchNavigator.SearchNavigator";
    private static String DEFAULT_LABEL_ID = "navigator.searchNavigator.default_label";

    /**
     * Codes stored in UserQuery and compared in the search code; only the boolean code takes the
     * expression-tree path, and the other two differ only in the allWords flag.
     */
    private static final int SEARCH_ALL_WORDS = 0;
    private static final int SEARCH_ANY_WORDS = 1;
    private static final int SEARCH_BOOLEAN = 2;

    private JComboBox _searchField;
    private JButton _searchButton;
    private JRadioButton _allRadio;
    private JRadioButton _anyRadio;
    private JRadioButton _booleanRadio;
    private JCheckBox _caseCheck;
    private JButton _openButton;
    private JLabel _status;
    private static String _inProgress;
    private static String _foundtopics;
    private static String _failed;
    private static String _searching;
    private static String _stopSearch;
    private SpreadTable _resultTable;
    private ResultTableSelectionListener _selectionListener;
    private SearchModel _searchModel;
    private SearchHistoryModel _searchHistory;
    private ArrayList _queryHandlers;
    /**
     * Set and tested under the instance lock in actionPerformed and reset there after the modal
     * search dialog returns.
     */
    private boolean _doingSearch;
    private boolean _showOpenButton = true;

    /**
     A private class that represents a user query.
     */
    private class UserQuery
    {
        private String _queryText;
        private int _searchType;
        private boolean _caseSensitive;

        /**
         * Holds the trimmed query text together with its search-type code and case flag, so a
         * history entry restores all three settings.
         */
        UserQuery (String queryText,
                   int searchType,
                   boolean caseSensitive)
        {
            _queryText = queryText;
            _searchType = searchType;
            _caseSensitive = caseSensitive;
        }

        String getQueryText()
        {
            return _queryText;
        }

        int getSearchType()
        {
            return _searchType;
        }

        boolean getCaseSensitive()
        {
            return _caseSensitive;
        }

        /**
         * Two queries are equal only when text, type and case flag all match; a non-UserQuery
         * argument fails the cast and a null one fails on the field access, and both yield false.
         */
        public boolean equals(Object obj)
        {
            boolean isEqual = false;
            try
            {
                UserQuery aQuery = (UserQuery) obj;
                if (_queryText.equals(aQuery._queryText) &&
                    _searchType == aQuery._searchType &&
                    _caseSensitive == aQuery._caseSensitive)
                {
                    isEqual = true;
                }
            }
            catch (Exception e)
            {
                isEqual = false;
            }
            return isEqual;
        }

        /**
         * The combo displays this text for each history entry.
         */
        public String toString()
        {
            return _queryText;
        }
    }

    /**
     * This model holds the history of the user queries as the user searches for
     * information.
     */
    private class SearchHistoryModel extends DefaultComboBoxModel
    {
        SearchHistoryModel()
        {
        }

        /**
         * Moves a repeated query to the top instead of keeping two copies; for history [B, A, C]
         * adding A finds index 1, inserts to get [A, B, A, C], then removes index 2, leaving [A,
         * B, C].
         */
        void addQuery(UserQuery query)
        {
            if (query != null)
            {
                int index = super.getIndexOf(query);
                super.insertElementAt(query, 0);
                if (index >= 0)
                {
                    super.removeElementAt(index+1);
                }
            }
        }

        /**
         * Any element that is not a UserQuery, or a lookup that throws, gives null, which
         * itemStateChanged treats as nothing to restore.
         */
        UserQuery getQuery(int index)
        {
            UserQuery result = null;
            try
            {
                result = (UserQuery) super.getElementAt(index);
            }
            catch (Exception e)
            {
                result = null;
            }

            return result;
        }
    }

    /**
     * A private class that resizes the result table columns when the table size changes.
     */
    private class TableResizer extends ComponentAdapter implements TableResizeListener
    {
        public TableResizer()
        {
        }

        // Listens to resize of the scroll pane holding the result table.
        public void componentResized(ComponentEvent event)
        {
            // Splits the scroll pane width 14/61/25 among the columns, with source taking whatever
            // rounding leaves; a width of 400 gives 56, 244 and 100 pixels.
            Dimension size = _resultTable.getParent().getSize();
            int rankWidth = (int)(.14 * size.width);
            int titleWidth = (int)(.61 * size.width);
            int sourceWidth = size.width - rankWidth - titleWidth;
            _resultTable.setColumnWidth(0, rankWidth);
            _resultTable.setColumnWidth(1, titleWidth);
            _resultTable.setColumnWidth(2, sourceWidth);
        }

        public void columnResizing(TableEvent e) {}

        // Listens to column width changes in the results table.
        public void columnResized(TableEvent e)
        {
            // After the user drags column 0 or 1, the source column takes the rest of the table
            // width; with a 400-pixel table and widths 80 and 250 it becomes 70.
            if (e != null)
            {
                Dimension size = _resultTable.getSize();
                int rankWidth = _resultTable.getColumnWidth(0);
                int titleWidth = _resultTable.getColumnWidth(1);
                int sourceWidth = size.width - rankWidth - titleWidth;
                _resultTable.setColumnWidth(2, sourceWidth);
            }
        }

        public void rowResizing(TableEvent e) {}
        public void rowResized(TableEvent e) {}
    }

    /**
     * A private class that receives notification from the result table whenever an
     * item is selected in the navigator.
     */

    private class ResultTableSelectionListener implements PropertyChangeListener
    {
        /**
         * Row index of the current single-row selection, or -1 when nothing is selected.
         */
        private int _selectedRow = -1;
        public ResultTableSelectionListener()
        {
        }

        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only selection property changes update the row and the Open button; other properties
            // are ignored.
            if (evt != null && evt.getPropertyName() == "selection")
            {
                TwoDSelection newSel = _resultTable.getSelection();

                if (newSel != null)
                {
                    _selectedRow = newSel.getSingleRow();
                }
                else
                {
                    _selectedRow = -1;
                }
                if (_selectedRow != -1)
                    _openButton.setEnabled(true);
                else
                    _openButton.setEnabled(false);
                // Fired on every selection change, including a cleared one, when the topic passed
                // is null.
                SearchNavigator.this.fireTopicSelected(getCurrentSelection());
            }
        }

        /**
         * Maps the stored row to a topic through the search model, so the answer follows the
         * model's current rows.
         */
        public Topic getSelectedTopic()
        {
            if (_selectedRow != -1)
                return _searchModel.getTopicForRow(_selectedRow);
            else
                return null;
        }

        public int getSelectedRowIndex()
        {
            return _selectedRow;
        }

        /**
         * Used when the selected row is removed from the model; it disables Open and tells
         * listeners the selection is now empty.
         */
        public void clearSelection()
        {
            _openButton.setEnabled(false);
            _selectedRow = -1;
            SearchNavigator.this.fireTopicSelected(null);
        }

    }

    /**
     * A private class that looks for data model changes in the result table.
     */

    private class ResultTableDataListener extends TwoDModelAdapter
    {
        public void rowsRemoved(TwoDModelEvent e)
        {
            if (e != null)
            {
                int currentSel = _selectionListener.getSelectedRowIndex();
                int start = e.getRowStartIndex();
                int count = e.getRowCount();
                // Clears the selection only when the removed range covers it; removing rows 3 and
                // 4 (start 3, count 2) clears a selection at row 4 but leaves one at row 5.
                if (start  <= currentSel  && start+count > currentSel)
                    _selectionListener.clearSelection();
            }
        }
    }

    /**
     * A private class that handles input in the result table.
     */
    private class ResultTableInputHandler extends CellInputHandler
    {
        public ResultTableInputHandler()
        {
        }

        /**
         * A double-click is turned into an action event whose source is the Open button, so it
         * takes the open branch of actionPerformed; the base handler still gets the click and
         * updates the selection.
         */
        public void mouseClicked(MouseEvent e, Grid grid, int column, int row)
        {
            if (e.getClickCount() > 1)
            {
                // Open the topic in the content viewer.
                ActionEvent event = new ActionEvent(_openButton, ActionEvent.ACTION_PERFORMED, "");
                SearchNavigator.this.actionPerformed(event);
            }
            super.mouseClicked(e,grid,column,row);
        }

        public void keyPressed(KeyEvent keyEvent, Grid grid, int column, int row)
        {
            if (keyEvent != null)
            {
                if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    // Open the topic in the content viewer.
                    ActionEvent event = new ActionEvent(_openButton, ActionEvent.ACTION_PERFORMED, "");
                    SearchNavigator.this.actionPerformed(event);
                    // Consumed so the grid does not also act on Enter, for example by moving the
                    // selection, after the topic is opened.
                    keyEvent.consume();
                }
                super.keyPressed(keyEvent, grid, column, row);
            }
        }
    }


    /**
     * This is a private class that executes a search in a separate thread, from within
     * a popup window which has a "stop" button.
     */

    private class SearchWorker extends JDialog implements Runnable, ActionListener
    {
        /**
         * Set true by the worker thread once the search ends, so setVisible can skip showing the
         * dialog if the search has already finished.
         */
        private boolean _done;
        private Thread _t;
        private Frame _parent;
        private JLabel _status;
        private JButton _stopButton;
        private Thread _thread;
        private UserQuery _query;

        /**
         * Builds the modal dialog's status label and Stop button, enlarges the packed size by the
         * border, centers it on the window containing the navigator, and creates but does not
         * start the search thread.
         */
        public SearchWorker(Frame parent, UserQuery query)
        {
            super(parent, _searching, true);
            getContentPane().setLayout(new BorderLayout());
            _parent = parent;
            _status = new JLabel(_inProgress, JLabel.CENTER);
            _query = query;
            getContentPane().add(_status, BorderLayout.CENTER);
            DialogButtonBar south = new DialogButtonBar();
            _stopButton = MnemonicUtils.createButton(_stopSearch);
            _stopButton.addActionListener(this);
            south.add(_stopButton);
            getContentPane().add(south, BorderLayout.SOUTH);
            pack();
            // Add a little more to the size.
            Dimension s = getSize();
            s.width += BORDER_SIZE;
            s.height += BORDER_SIZE;
            setSize(s.width, s.height);
            // Center it on the top level window.
            Window reference = WindowUtils.getWindow(SearchNavigator.this);
            Point p = reference.getLocationOnScreen();
            Dimension ds = reference.getSize();
            // Centers on the reference window; a window at (100, 50) sized 600x400 with a 200x100
            // dialog puts the dialog at (300, 200).
            setLocation(p.x + (ds.width - s.width)/2, p.y + (ds.height - s.height)/2);
            setResizable(false);
            // The thread is started in setVisible(true), so each SearchWorker can run only one
            // search.
            _thread = new Thread(this, "Searching Thread");
        }

        /**
         * Starts the search thread and then shows the modal dialog, which blocks until run
         * disposes it; the closing hide call then runs whether or not the dialog was shown.
         */
        public void setVisible(boolean visible)
        {
            if (visible)
            {
                _done = false;
                // Start the search.
                _thread.start();
                // Now put up the popup.
                if (!_done)
                    super.setVisible(true);
            }
            // Came back because search completed.
            super.setVisible(false);
        }

        /**
         * Runs on the worker thread; each search path catches its exceptions, so run always
         * reaches the point where it marks the search done and schedules the dialog's disposal.
         */
        public void run()
        {
            try { wait(0);   } catch (Exception ex) {}
            // Do the actual search to be performed.
            if (_query != null)
            {
                // Word searches break the text into words for the current locale and case setting,
                // while boolean searches build an expression tree from the raw text.
                if (_query.getSearchType() != SEARCH_BOOLEAN)
                {
                    boolean allWords = _query.getSearchType() == SEARCH_ALL_WORDS;
                    // Break the words from the search string.
                    ArrayList wordsArrayList  = new ArrayList();
                    QueryStringBreaker.breakQueryString(_query.getQueryText(),
                                                        StaticLocaleContext.getLocale(),
                                                        wordsArrayList, _query.getCaseSensitive());
                    String[] words = new String[wordsArrayList.size()];
                    wordsArrayList.toArray(words);
                    // Repaints are frozen while the model fills the table and unfrozen in finally,
                    // so the table repaints once after the search even if the search throws.
                    _resultTable.freezeRepaints();
                    try
                    {
                        _searchModel.startSearch(words, allWords, _query.getCaseSensitive());
                    }
                    catch (Exception ex)
                    {
                   }
                   finally
                    {
                        _resultTable.unfreezeRepaints();
                    }
                }
                else
                {
                    try
                    {
                        // Building the expression can throw for malformed boolean text; the outer
                        // catch then skips the search, leaving the previous results in place.
                        SearchExpression expr = BooleanExpression.buildExpressionTree(
                            _query.getQueryText(), _query.getCaseSensitive());
                        // When no expression is built, nothing is searched and the previous
                        // results are cleared.
                        if (expr != null)
                        {
                            _resultTable.freezeRepaints();
                            try
                            {
                                _searchModel.startSearch(expr);
                            }
                            catch (Exception ex)
                            {
                            }
                            finally
                            {
                                _resultTable.unfreezeRepaints();
                            }
                        }
                        else
                            _searchModel.startSearch(expr);
                    }
                    catch (Exception ex) {}
                }
            }
            // Disposal is queued on the event thread, which ends the blocking modal
            // setVisible(true) call in the navigator's actionPerformed.
            _done = true;
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    SearchWorker.this.dispose();
                }
            });
        }

        /**
         * Runs on the event thread while the worker thread is inside startSearch, and asks the
         * search model to stop that search.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e != null && e.getSource() == _stopButton)
                _searchModel.stopSearch();
        }
    }
}
