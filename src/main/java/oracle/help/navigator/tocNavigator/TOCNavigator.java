package oracle.help.navigator.tocNavigator;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import oracle.bali.ewt.dTree.DTreeDeferredParent;
import oracle.bali.ewt.dTree.DTreeItemFactory;
import oracle.bali.ewt.model.OneDModel;
import oracle.help.common.Topic;
import oracle.help.common.TopicTreeNode;
import oracle.help.common.View;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.java.tree.TopicTreeComponent;
import oracle.help.java.tree.TopicTreeEvent;
import oracle.help.java.tree.TopicTreeListener;
import oracle.help.java.util.MnemonicUtils;
import oracle.help.navigator.LazyNavigator;
import oracle.help.navigator.NavigatorEvent;

/**
 * The contents navigator: shows the topic trees of its views (the root TopicTreeNodes that
 * contents engines such as HHCEngine build) as one tree, the top-level entries of each view in the
 * order the views were added. Selecting an entry reports its topic; a single click or Enter
 * displays it, and the popup menu displays it in the current or a new window.
 */
public class TOCNavigator extends LazyNavigator implements TopicTreeListener
{
  public TOCNavigator()
  {
    super();
  }

  public String getDefaultLabel()
  {
    ResourceBundle bundle = ResourceBundle.getBundle(GENERIC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());
    return bundle.getString(DEFAULT_LABEL_ID);
  }

  /**
   * Returns the topic of the selected entry, or null when nothing is selected.
   */
  public Topic getCurrentSelection()
  {
    return (_selectedNode != null) ? _selectedNode.getTopic() : null;
  }

  //
  // TopicTreeListener implementors
  //
  public void topicSelected(TopicTreeEvent e)
  {
    _selectedNode = e.getTopicTreeItem().getTopicTreeNode();
    fireTopicSelected(getCurrentSelection());
  }

  /**
   * Displays the topic in the current window; an entry without a page (a book that only groups
   * others) displays nothing.
   */
  public void topicActivated(TopicTreeEvent e)
  {
    _selectedNode = e.getTopicTreeItem().getTopicTreeNode();
    // _display does nothing for a topic without a target, so activating a book only selects it.
    _display(getCurrentSelection(), NavigatorEvent.MODE_CURRENT_WINDOW);
  }

  /**
   * Selects the entry and shows the popup menu for it at the location.
   */
  public void popupRequested(TopicTreeEvent e, Point location)
  {
    _selectedNode = e.getTopicTreeItem().getTopicTreeNode();
    Topic topic = getCurrentSelection();
    fireTopicSelected(topic);

    // The same test _display makes, so an enabled item always displays something.
    boolean canDisplay = (topic != null) && topic.hasTarget();
    _displayItem.setEnabled(canDisplay);
    _displayNewItem.setEnabled(canDisplay);
    _popup.show(_tree, location.x, location.y);
  }

  //
  // Add/Remove view methods
  //
  protected void addViewNow(View view)
  {
    if ((view != null) && view.getType().equals(getType()))
      _rootModel.addRoot(_getRoot(view));
  }

  protected void removeViewNow(View view)
  {
    if ((view != null) && view.getType().equals(getType()))
    {
      TopicTreeNode root = _getRoot(view);
      // The view never supplied a tree, so there is nothing to remove.
      if (root == null)
        return;
      // Forget a selection that belongs to the removed tree.
      TopicTreeNode top = _selectedNode;
      // Climbs to the top of the selected node's tree; it is compared with the removed root below.
      while (top != null && top.getParent() != null)
        top = top.getParent();
      if (top == root)
      {
        // Cleared and reported before the entries go, so listeners never hold a topic that is no
        // longer shown.
        _selectedNode = null;
        fireTopicSelected(null);
      }
      _rootModel.removeRoot(root);
    }
  }

  protected void doInitializationNow()
  {
    ResourceBundle menuBundle = ResourceBundle.getBundle(MENU_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());

    View[] views = getInitialViewsArray();
    for (int i = 0; i < views.length; i++)
    {
      if (views[i].getType().equals(getType()))
        _rootModel.addRoot(_getRoot(views[i]));
    }

    // The roots are added first, so the tree starts with every initial view's entries.
    _tree = new TopicTreeComponent(new RootItem(_rootModel));
    _tree.getAccessibleContext().setAccessibleName(getDefaultLabel());
    _tree.addTopicTreeListener(this);

    // The popup menu of an entry
    _popup = new JPopupMenu();
    _displayItem = MnemonicUtils.createMenuItem(menuBundle.getString(MENU_DISPLAY));
    _displayItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          _display(getCurrentSelection(), NavigatorEvent.MODE_CURRENT_WINDOW);
        }
      });
    // Both menu items act on the selection that popupRequested set.
    _displayNewItem = MnemonicUtils.createMenuItem(menuBundle.getString(MENU_DISPLAY_NEW));
    _displayNewItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          _display(getCurrentSelection(), NavigatorEvent.MODE_NEW_WINDOW);
        }
      });
    _popup.add(_displayItem);
    _popup.add(_displayNewItem);

    setLayout(new BorderLayout());
    add(new JScrollPane(_tree), BorderLayout.CENTER);
    validate();
  }

  private void _display(Topic topic, int mode)
  {
    if ((topic != null) && topic.hasTarget())
    {
      fireNavigatorEvent(new NavigatorEvent(this, NavigatorEvent.TOPIC_ACTIVATED, topic,
                                            mode));
    }
  }

  // The view's topic tree, or null (and nothing shown) when it is not one or cannot be read.
  private static TopicTreeNode _getRoot(View view)
  {
    Object data = view.getViewData();
    if (data instanceof TopicTreeNode)
      return (TopicTreeNode) data;
    // A view without data is skipped quietly; any other data is reported.
    if (data != null)
      System.err.println("Contents view " + view + " holds no topic tree: " + data);
    return null;
  }

  /**
   * The hidden root of the tree: its children are the top-level entries of all views, made by
   * TOCItemFactory.
   */
  private static class RootItem extends DTreeDeferredParent
  {
    RootItem(OneDModel model)
    {
      super(model);
    }

    public DTreeItemFactory getItemFactory()
    {
      return TOCItemFactory.getInstance();
    }

    public String getLabel()
    {
      return "";
    }
  }

  /**
   * The top-level TopicTreeNodes of all views, one view after the other; tells its listeners of
   * the entries a view adds or removes.
   */
  private static class RootModel implements OneDModel
  {
    public int getItemCount()
    {
      // Summed on every call, so the count always follows the roots' current child counts.
      int count = 0;
      for (TopicTreeNode root : _roots)
        count += root.getChildCount();
      return count;
    }

    public Object getData(int index)
    {
      // Example: with roots of 3 and 2 children, index 4 is child 1 of the second root.
      for (TopicTreeNode root : _roots)
      {
        if (index < root.getChildCount())
          return root.getChild(index);
        index -= root.getChildCount();
      }
      throw new IndexOutOfBoundsException("No contents entry " + index);
    }

    public void addListDataListener(ListDataListener listener)
    {
      if (listener != null)
        _listeners.add(listener);
    }

    public void removeListDataListener(ListDataListener listener)
    {
      _listeners.remove(listener);
    }

    void addRoot(TopicTreeNode root)
    {
      if ((root == null) || _roots.contains(root))
        return;
      // Taken before the root is added: its entries are appended after all existing ones, e.g. 5
      // existing and 3 new give interval 5..7.
      int start = getItemCount();
      _roots.add(root);
      if (root.getChildCount() > 0)
        _fire(ListDataEvent.INTERVAL_ADDED, start, start + root.getChildCount() - 1);
    }

    void removeRoot(TopicTreeNode root)
    {
      int index = _roots.indexOf(root);
      if (index < 0)
        return;
      // The offset of the root's first entry, counted over the roots before it.
      int start = 0;
      for (int i = 0; i < index; i++)
        start += _roots.get(i).getChildCount();
      // Removed before the event, so listeners see the reduced count.
      _roots.remove(index);
      if (root.getChildCount() > 0)
        _fire(ListDataEvent.INTERVAL_REMOVED, start, start + root.getChildCount() - 1);
    }

    private void _fire(int type, int first, int last)
    {
      ListDataEvent e = new ListDataEvent(this, type, first, last);
      // A snapshot, so a listener that adds or removes listeners during delivery cannot disturb
      // the loop.
      ListDataListener[] listeners =
        _listeners.toArray(new ListDataListener[_listeners.size()]);
      for (int i = 0; i < listeners.length; i++)
      {
        if (type == ListDataEvent.INTERVAL_ADDED)
          listeners[i].intervalAdded(e);
        else
          listeners[i].intervalRemoved(e);
      }
    }

    private final List<TopicTreeNode> _roots = new ArrayList<TopicTreeNode>();
    private final List<ListDataListener> _listeners = new ArrayList<ListDataListener>();
  }

  private static String GENERIC_RESOURCE_BUNDLE = "oracle.help.resource.Generic";
  private static String MENU_RESOURCE_BUNDLE = "oracle.help.resource.MenuLabels";
  private static String DEFAULT_LABEL_ID = "navigator.tocNavigator.default_label";
  private static String MENU_DISPLAY = "menu.Display";
  private static String MENU_DISPLAY_NEW = "menu.Display_New";

  private final RootModel _rootModel = new RootModel();
  private TopicTreeComponent _tree;
  private JPopupMenu _popup;
  private JMenuItem _displayItem;
  private JMenuItem _displayNewItem;
  private TopicTreeNode _selectedNode;
}
