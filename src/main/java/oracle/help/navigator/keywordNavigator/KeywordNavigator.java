/*
 * Builds a Swing index panel with a text field, a keyword list and a two-column table of the
 * topics that belong to the chosen keyword. Typing moves the list selection to the closest
 * keyword, and picking a list row writes that keyword's sorting text back into the field. Two
 * counters stop each side from re-triggering the other. The list selection loads the shared
 * KeywordIndexItemAdapter, which is the table's data model. Selecting a table row enables the open
 * button and fires a topic-selected event, while a double-click, Enter or the open button fires
 * topic-activated. The widgets, the keyword adapter and the table listener are created in
 * doInitializationNow and are null until it runs.
 */
package oracle.help.navigator.keywordNavigator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.ewt.grid.CellInputHandler;
import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.OneDListModel;
import oracle.bali.ewt.model.TwoDModelAdapter;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.painter.TextPainter;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.table.TableEvent;
import oracle.bali.ewt.table.TableResizeListener;
import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.common.navigator.keywordNavigator.TopicBaseBean;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.java.util.MnemonicUtils;
import oracle.help.navigator.LazyNavigator;
import oracle.help.navigator.NavigatorEvent;

/**
 * A navigator that lists index keywords and the topics for each keyword.
 */
public class KeywordNavigator extends LazyNavigator
  implements ListSelectionListener, DocumentListener, ActionListener
{

  /**
   * The KeywordNavigator constructor.
   */
  public KeywordNavigator()
  {
    super();
  }

  /**
   * Delegates to the table's selection listener, which is created in _createEntryTableComponent.
   * The result is null before initialization and whenever no valid table row is selected.
   */
  public Topic getCurrentSelection()
  {
    Topic topic = null;
    if (_selectionListener != null)
      topic =  _selectionListener.getSelectedTopic();
    return topic;
  }

  /**
   * Looks the label up again on every call, using the locale held by StaticLocaleContext, so a
   * locale change shows up in later calls.
   */
  public String getDefaultLabel()
  {
    ResourceBundle bundle = ResourceBundle.getBundle(GENERIC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());

    return bundle.getString(DEFAULT_LABEL_ID);
  }

  /**
   * To show/hide the open button
   * @param visible To indicate whether open button should be visible or not
   */
  public void showOpenButton(boolean visible)
  {
    // The flag is read only while doInitializationNow builds the bottom panel, so calling this
    // after initialization does not add or remove a button that is already laid out.
    _showOpenButton = visible;
  }
  //
  // DocumentListener implementors
  //
  public void insertUpdate(DocumentEvent e)
  {
    // When the topList is setting the text, don't let the text change
    // the topList in return
    if (_syncingTextWithList == 0)
    {
      // A non-zero counter means valueChanged is writing the field, so the list must not be
      // re-selected from that text.
      _syncListWithTextField();
    }
  }

  public void removeUpdate(DocumentEvent e)
  {
    // When the topList is setting the text, don't let the text change
    // the topList in return
    if (_syncingTextWithList == 0)
    {
      // Same guard as insertUpdate, for deletions.
      _syncListWithTextField();
    }
  }

  public void changedUpdate(DocumentEvent e)
  {
    // When the topList is setting the text, don't let the text change
    // the topList in return
    if (_syncingTextWithList == 0)
    {
      // Same guard, for attribute changes reported by the document.
      _syncListWithTextField();
    }
  }

  /**
   * Raises _syncingListWithText so that valueChanged ignores the selection it causes here. Because
   * valueChanged is skipped, this method must set the current index item itself, and that item is
   * what fills the entry table.
   */
  private void _syncListWithTextField()
  {
    // Keep the topList's selection events from changing the text field
    // in return
    _syncingListWithText++;

    String searchLabel = _typeField.getText();
    // With an empty keyword model nothing is selected, and the table keeps its previous contents.
    if ((searchLabel != null) && (_keywordAdapter.getItemCount() > 0))
    {
      int closest = _keywordAdapter.findClosestKeywordIndexItem(searchLabel);

      if (closest != -1)
      {
        // Two ensureIndexIsVisible calls push the match toward the top of the viewport. For
        // example, with rows 10 to 19 showing, numVisible is 9. A match at 40 first scrolls row 48
        // into view, which brings about rows 39 to 48 on screen. Row 40 is then already visible,
        // so it lands near the top instead of at the bottom edge.
        int numVisible = _topicList.getLastVisibleIndex()
          - _topicList.getFirstVisibleIndex();
        _topicList.ensureIndexIsVisible(closest + numVisible - 1);
        _topicList.ensureIndexIsVisible(closest);
        _topicList.setSelectedIndex(closest);

        // valueChanged is suppressed during this method, so the table is loaded here from the same
        // index.
        _currentIndexItem.setCurrentKeywordIndexItem(
          _keywordAdapter.getKeywordIndexItemForIndex(closest));
      }
    }

    // Reenable listening to the topList
    _syncingListWithText--;
  }

  //
  // ListSelectionListener implementors
  //
  public void valueChanged(ListSelectionEvent e)
  {
    // Skips selection events caused by _syncListWithTextField.
    if (_syncingListWithText == 0)
    {
      // Keep the text field's document events from changing the topList
      // in return
      _syncingTextWithList++;

      //
      // Change the item in the item set table
      //
      int selIndex = _topicList.getSelectedIndex();

      // Loads the keyword at the selected row into the shared adapter, which replaces the entry
      // table's rows.
      _currentIndexItem.setCurrentKeywordIndexItem(
        _keywordAdapter.getKeywordIndexItemForIndex(selIndex));

      // setText fires document events. The raised _syncingTextWithList makes the document handlers
      // skip them, so the list is not re-matched against its own text.
      _typeField.setText(_currentIndexItem.getKeywordIndexItem()
        .getSortingText());

      // Reenable listening to the text field
      _syncingTextWithList--;
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    // Double-click and Enter in the table create events with _openButton as their source, so they
    // take this same path.
    if ((e != null) && (e.getSource() == _openButton))
    {
      // Open the selected topic
      Topic selectedTopic = this._selectionListener.getSelectedTopic();
      if (selectedTopic != null)
        _fireTopicActivated(selectedTopic);
    }
  }
  //
  // Add/Remove view methods
  //
  /**
   * Cause a view topic to be displayed in the navigator
   */
  protected void addViewNow(View view)
  {
    // Only views whose type equals this class's fully-qualified name are accepted; other views are
    // ignored.
    if ((view != null) && view.getType().equals(TYPE_KEYWORD_NAVIGATOR))
    {
      _keywordAdapter.addView(view);
    }
  }

  /**
   * Cause a view topic to be removed from the navigator
   */
  protected void removeViewNow(View view)
  {
    if ((view != null) && view.getType().equals(TYPE_KEYWORD_NAVIGATOR))
    {
      // The current item is cleared afterwards so the table no longer shows entries that may come
      // from the removed view.
      _keywordAdapter.removeView(view);

      // Clear out any current entries, which may belong to the removed view.
      _currentIndexItem.setCurrentKeywordIndexItem(null);
    }
  }

  protected void doInitializationNow()
  {
    // Get resources
    ResourceBundle bundle = ResourceBundle.getBundle(GENERIC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());

    // The localized separator is passed to KeywordModelAdapter together with the initial views.
    String wordSeperator = bundle.getString(WORD_LIST_SEPARATOR);

    _keywordAdapter = new KeywordModelAdapter(getInitialViewsArray(),
      wordSeperator);

    // Clear the entry selection when the selected row is removed
    _currentIndexItem.addModelListener(new EntryTableDataListener());

    // Lay out the entire navigator
    setLayout(new BorderLayout(0, 8));
    setBorder(new EmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE,
      BORDER_SIZE));

    // Create top panel
    _typeField = new JTextField();
    _typeField.getDocument().addDocumentListener(this);

    JPanel northPanel = new JPanel();
    // Two stacked rows, label above field, separated by SPACE_SIZE, which is 4 pixels.
    northPanel.setLayout(new GridLayout(2, 1, 0, SPACE_SIZE));
    JLabel label = MnemonicUtils.createLabel(bundle.getString(
      LABEL_INSTRUCTION), _typeField);

    northPanel.add(label, _typeField);
    northPanel.add(_typeField);
    add(northPanel, BorderLayout.NORTH);

    // Create Topic list
    _topicList = new JList(new OneDListModel(_keywordAdapter));

    // Set Topic list accessible name
    _topicList.getAccessibleContext().setAccessibleName(getDefaultLabel());
    
    // A prototype value gives every cell a fixed size taken from this string, so JList does not
    // measure each keyword.
    _topicList.setPrototypeCellValue(PROTOTYPE_CELL);
    _topicList.addListSelectionListener(this);

    // Add mouse listener
    MouseListener mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() > 1) {
                // locationToIndex returns the nearest cell, and -1 only when the list is empty.
                int index = _topicList.locationToIndex(e.getPoint());
                if (index != -1) {
                    // Setting the selection runs valueChanged at once, which updates
                    // _currentIndexItem, so the next line reads the keyword that was just clicked.
                    // The first topic of that item is activated directly, without any table
                    // selection.
                    _topicList.setSelectedIndex(index);
                    Topic firstTopic =
                        _currentIndexItem.getKeywordIndexItem().getTopic();
                    if (firstTopic != null)
                        _fireTopicActivated(firstTopic);
                }
            }
        }
    };
    _topicList.addMouseListener(mouseListener);

    JScrollPane scrollPane = new JScrollPane(_topicList);
    add(scrollPane, BorderLayout.CENTER);

    // Create bottom panel
    JPanel southPanel = new JPanel();

    // This call creates _entryTable, so it must come before the label below uses the table as its
    // mnemonic target.
    JComponent entryTableComponent = _createEntryTableComponent(bundle);

    southPanel.setLayout(new BorderLayout(0, BORDER_SIZE));

    southPanel.add(MnemonicUtils.createLabel(bundle.getString(LABEL_SELECT),
      _entryTable), BorderLayout.NORTH);

    southPanel.add(entryTableComponent, BorderLayout.CENTER);

    JPanel subPanel = new JPanel();
    subPanel.setLayout(new BorderLayout());
    _openButton = MnemonicUtils.createButton(bundle.getString(BUTTON_OPEN));
    _openButton.addActionListener(this);
    // Stays disabled until EntryTableSelectionListener sees a selected row.
    _openButton.setEnabled(false);
    // The button is always created and listened to, but it is added to the panel only when the
    // flag is set.
    if(_showOpenButton)
      subPanel.add(_openButton, BorderLayout.EAST);
    southPanel.add(subPanel, BorderLayout.SOUTH);

    add(southPanel, BorderLayout.SOUTH);

    // Both sync guards start at zero, so each side reacts to the other until a sync is in
    // progress.
    _syncingListWithText = 0;
    _syncingTextWithList = 0;

    validate();
  }

  /**
   * Builds the SpreadTable over the shared _currentIndexItem adapter with two localized column
   * headers. It assigns the _entryTable and _selectionListener fields as a side effect and returns
   * the table wrapped in a scroll pane.
   */
  private JComponent _createEntryTableComponent(ResourceBundle r)
  {
    String[] items = new String[2];

    items[0] = r.getString("navigator.keywordNavigator.topictitle");
    items[1] = r.getString("navigator.keywordNavigator.source");

    ArrayOneDModel headerDs = new ArrayOneDModel(items);

    // The table reads its rows straight from _currentIndexItem, so changing the current keyword
    // changes what it shows.
    _entryTable = new SpreadTable(_currentIndexItem, headerDs, null);
    _entryTable.setHorizontalSeparatorsVisible(false);
    _entryTable.setVerticalSeparatorsVisible(false);
    _entryTable.setScrollByRow(true);

    // Header
    Header header = _entryTable.getColumnHeader();
    header.setCanMoveItems(false);
    header.setHeaderSelectionManager(
      GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    // The adapter also handles input on the column header.
    header.setItemInputHandler(_currentIndexItem);

    // Grid
    Grid grid = _entryTable.getGrid();
    // Single-row selection is what the listener's getSingleRow and the removal check in
    // EntryTableDataListener rely on.
    grid.setGridSelectionManager(GeneralGridSelectionManager
      .createSingleRowSelectionManager());
    grid.setPreferredRowsOnScreen(3);
    grid.setColumnPainter(0, new TextPainter());
    grid.setColumnPainter(1, new TextPainter());
    grid.setDefaultInputHandler(new EntryTableInputHandler());

    // Column size
    TableResizer resizeListener = new TableResizer();
    _entryTable.addResizeListener(resizeListener);
    // Starting widths; componentResized replaces them with a 70/30 split once the scroll pane is
    // sized.
    _entryTable.setColumnWidth(0, 250);
    _entryTable.setColumnWidth(1, 100);

    // Selection listener
    _selectionListener = new EntryTableSelectionListener();
    _entryTable.addPropertyChangeListener(_selectionListener);

    JComponent component = new JScrollPane(_entryTable,
      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // The listener is added to the scroll pane rather than the table, so componentResized runs
    // when the visible area changes size.
    component.addComponentListener(resizeListener);

    return component;
  }

  /**
   * Activation asks for the topic to open in the current window.
   */
  private void _fireTopicActivated(Topic topic)
  {
    fireNavigatorEvent(new NavigatorEvent(this, NavigatorEvent.TOPIC_ACTIVATED, topic,
                                          NavigatorEvent.MODE_CURRENT_WINDOW));
  }

  /**
   * The topic may be null when the selection is cleared.
   */
  private void _fireTopicSelected(Topic topic)
  {
    fireNavigatorEvent(new NavigatorEvent(this, NavigatorEvent.TOPIC_SELECTED, topic));
  }

  /**
   * Keeps the two columns filling the table width, both after a user drag and after the container
   * resizes.
   */
  private class TableResizer extends ComponentAdapter implements TableResizeListener
  {
    public TableResizer()
    {
    }

    // TableResizeListener
    public void columnResizing(TableEvent e)
    {
    }

    /**
     * Gives the source column whatever the title column leaves. For example, a table 400 wide with
     * a title of 260 gives a source width of 140.
     */
    public void columnResized(TableEvent e)
    {
      if (e != null)
      {
        Dimension size = _entryTable.getSize();
        int titleWidth = _entryTable.getColumnWidth(0);
        int sourceWidth = size.width - titleWidth;
        _entryTable.setColumnWidth(1, sourceWidth);
      }
    }

    public void rowResizing(TableEvent e)
    {
    }

    public void rowResized(TableEvent e)
    {
    }

    // ComponentListener
    public void componentResized(ComponentEvent e)
    {
      // Measures the scroll pane's viewport, the table's parent, and splits it 70/30. Both widths
      // are truncated to int, so for a width of 1000 the columns get 700 and 300, and other widths
      // can fall a pixel short.
      Dimension size = _entryTable.getParent().getSize();
      int titleWidth = (int) (0.7 * size.width);
      int sourceWidth = (int) (0.3 * size.width);
      _entryTable.setColumnWidth(0, titleWidth);
      _entryTable.setColumnWidth(1, sourceWidth);
    }
  };

  /**
   * Caches the table's single selected row as an index into the current item's entries, where -1
   * means none.
   */
  private class EntryTableSelectionListener implements PropertyChangeListener
  {
    private int _selectedRow = -1;

    public EntryTableSelectionListener()
    {
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
      // Only the table's "selection" property updates the cache.
      if ((evt != null) && (evt.getPropertyName() == "selection"))
      {
        TwoDSelection newSel = _entryTable.getSelection();
        if (newSel != null)
          _selectedRow = newSel.getSingleRow();
        else
          _selectedRow = -1;

        if (_selectedRow != -1)
        {
          _openButton.setEnabled(true);
        }
        else
        {
          _openButton.setEnabled(false);
        }
        // Fires on every selection change, with null when no topic matches.
        _fireTopicSelected(getCurrentSelection());
      }
    }

    public Topic getSelectedTopic()
    {
      if (_selectedRow != -1)
      {
        List topicBeans = _currentIndexItem.getEntries();

        // The bounds check covers an entries list that has shrunk since the row was cached.
        if (_selectedRow < topicBeans.size())
        {
          // Get the topic ...
          return ((TopicBaseBean) topicBeans.get(_selectedRow)).getTopic();
        }
      }
      return null;
    }

    public int getSelectedRowIndex()
    {
      return _selectedRow;
    }

    /**
     * Resets only this cache, the button and the event; the table's own selection object is left
     * unchanged.
     */
    public void clearSelection()
    {
      _openButton.setEnabled(false);
      _selectedRow = -1;
      _fireTopicSelected(null);
    }
  };

  /**
   * Drops the cached selection when the rows that hold it disappear.
   */
  private class EntryTableDataListener extends TwoDModelAdapter
  {
    public void rowsRemoved(TwoDModelEvent e)
    {
      // When multiple selections allowed this will have to be rewritten
      if (e != null)
      {
        int currentSel = _selectionListener.getSelectedRowIndex();
        int start = e.getRowStartIndex();
        int count = e.getRowCount();
        // For example, removing rows starting at 2 with a count of 3 covers rows 2 to 4, so a
        // selection at 4 is cleared and a selection at 5 is left as it was.
        if ((start <= currentSel) && (start + count) > currentSel)
        {
          // The current selection was removed
          _selectionListener.clearSelection();
        }
      }
    }
  };

  private class EntryTableInputHandler extends CellInputHandler
  {
    public EntryTableInputHandler()
    {
    }

    public void mouseClicked(MouseEvent e, Grid grid, int column, int row)
    {
      // A double-click on a cell behaves like the open button. super still runs, so the grid's
      // normal click handling also happens.
      if (e.getClickCount() > 1)
      {
        // Do same as if open button pressed ...
        ActionEvent event = new ActionEvent(_openButton,
          ActionEvent.ACTION_PERFORMED, "");
        actionPerformed(event);
      }
      super.mouseClicked(e, grid, column, row);
    }

    public void keyPressed(KeyEvent keyEvent, Grid grid, int column, int row)
    {
      if (keyEvent != null)
      {
        // Enter opens the selected topic and is consumed, so later key listeners treat it as
        // handled, and super is still called.
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
        {
          ActionEvent event = new ActionEvent(_openButton,
            ActionEvent.ACTION_PERFORMED, "");
          actionPerformed(event);
          keyEvent.consume();
        }

        super.keyPressed(keyEvent, grid, column, row);
      }
    }
  };

  // Static members
  private static int BORDER_SIZE = 8;
  /**
   * Half the border, so 4 pixels between the instruction label and the field.
   */
  private static int SPACE_SIZE = BORDER_SIZE / 2;

  private static String GENERIC_RESOURCE_BUNDLE =
    "oracle.help.resource.Generic";
  private static String MENU_RESOURCE_BUNDLE = "oracle.help.resource.MenuLabels";
  private static String TYPE_KEYWORD_NAVIGATOR =
    "oracle.help.navigator.keywordNavigator.KeywordNavigator";
  private static String DEFAULT_LABEL_ID =
    "navigator.keywordNavigator.default_label";
  private static String LABEL_INSTRUCTION =
    "navigator.keywordNavigator.instruct";
  private static String LABEL_SELECT = "navigator.keywordNavigator.select";
  private static String BUTTON_OPEN = "navigator.keywordNavigator.open";

  /**
   * Used only to size the list's cells.
   */
  private static String PROTOTYPE_CELL = "This is a long index item";

  // The Views
  private JTextField _typeField;
  private JList _topicList;
  private JButton _openButton;

  private KeywordModelAdapter _keywordAdapter;
  /**
   * Non-zero while the text field is driving the list; valueChanged then does nothing.
   */
  private int _syncingListWithText;
  /**
   * Non-zero while the list is writing the text field; the document handlers then do nothing.
   */
  private int _syncingTextWithList;

  /**
   * Created with the navigator itself, before initialization, and it is the model that both the
   * entry table and the selection code read.
   */
  private KeywordIndexItemAdapter _currentIndexItem = new KeywordIndexItemAdapter();

  // For selection
  private SpreadTable _entryTable;
  private EntryTableSelectionListener _selectionListener;

  private static String WORD_LIST_SEPARATOR =
    "navigator.keywordNavigator.wordListSeparator";

  /**
   * Defaults to showing the button; showOpenButton must be called before initialization to change
   * that.
   */
  private boolean _showOpenButton = true;
}
