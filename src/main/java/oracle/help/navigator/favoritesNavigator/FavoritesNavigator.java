/*
 * Shows a FavoritesModel in a JTree with New Folder, Rename and Delete buttons and reports
 * favorites to NavigatorListeners. A change of tree selection fires topicSelected with the
 * selected favorite's topic. A double click or Enter on a favorite goes through _activate, which
 * checks that the page can still be opened before firing topicActivated and otherwise offers to
 * remove the favorite. The buttons and the Delete key change the model directly, and the tree
 * follows because it displays that same model. Until setFavoritesModel is called the tree is empty
 * and every button is disabled; book views are ignored.
 */
package oracle.help.navigator.favoritesNavigator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.help.common.Topic;
import oracle.help.common.View;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.java.util.MnemonicUtils;
import oracle.help.navigator.Navigator;

/**
 * A navigator showing the user's favorite topics in their folders, with buttons to add a
 * folder, rename and delete. A double click or Enter on a favorite shows its topic.
 */
public class FavoritesNavigator extends Navigator
  implements ActionListener, TreeSelectionListener
{
  public FavoritesNavigator()
  {
    ResourceBundle misc = ResourceBundle.getBundle(MISC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());

    setLayout(new BorderLayout(0, BORDER_SIZE));
    setBorder(new EmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE,
      BORDER_SIZE));

    // An empty model until setFavoritesModel gives the real one.
    _tree = new JTree(new DefaultTreeModel(null));
    // The model's root is the Favorites folder, so hiding it shows its children at the top level,
    // with handles to expand them.
    _tree.setRootVisible(false);
    _tree.setShowsRootHandles(true);
    // With single selection, the one selection path is the whole selection read by _selectedNode.
    _tree.getSelectionModel().setSelectionMode(
      TreeSelectionModel.SINGLE_TREE_SELECTION);
    _tree.getAccessibleContext().setAccessibleName(getDefaultLabel());
    _tree.addTreeSelectionListener(this);
    _tree.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // Double clicks on folders are left to JTree, which expands or collapses them.
          if (e.getClickCount() > 1)
          {
            TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
            if ((path != null) && (_model != null) &&
                !_model.isFolder(path.getLastPathComponent()))
              _activate(path.getLastPathComponent());
          }
        }
      });
    _tree.addKeyListener(new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
          {
            Object node = _selectedNode();
            // Enter on a folder is not consumed, so JTree still handles it.
            if ((node != null) && !_model.isFolder(node))
            {
              _activate(node);
              e.consume();
            }
          }
          else if (e.getKeyCode() == KeyEvent.VK_DELETE)
          {
            // The Delete key removes the selected node without asking, as the Delete button does.
            _delete();
          }
        }
      });
    add(new JScrollPane(_tree), BorderLayout.CENTER);

    _newFolderButton = MnemonicUtils.createButton(
      misc.getString("addfavoriteitem.newfolderdot"));
    _renameButton = MnemonicUtils.createButton(
      misc.getString("addfavoriteitem.renamedot"));
    _deleteButton = MnemonicUtils.createButton(
      misc.getString("addfavoriteitem.delete"));
    _newFolderButton.addActionListener(this);
    _renameButton.addActionListener(this);
    _deleteButton.addActionListener(this);

    // a button a row, so that all show at the navigator window's default width in any language
    JPanel buttons = new JPanel(new GridLayout(0, 1, SPACE_SIZE, SPACE_SIZE));
    buttons.add(_newFolderButton);
    buttons.add(_renameButton);
    buttons.add(_deleteButton);
    add(buttons, BorderLayout.SOUTH);

    // No model and no selection yet, so all three buttons start disabled.
    _updateButtons();
  }

  /**
   * Shows the given favorites; navigators sharing one model show the same favorites.
   */
  public void setFavoritesModel(FavoritesModel model)
  {
    _model = model;
    _tree.setModel(model);
    // The buttons are recomputed because the enabled state of New Folder depends on whether a
    // model is set.
    _updateButtons();
  }

  public FavoritesModel getFavoritesModel()
  {
    return _model;
  }

  public String getDefaultLabel()
  {
    ResourceBundle bundle = ResourceBundle.getBundle(GENERIC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());
    return bundle.getString(DEFAULT_LABEL_ID);
  }

  /**
   * Returns the topic of the selected favorite, or null when a folder or nothing is selected.
   */
  public Topic getCurrentSelection()
  {
    Object node = _selectedNode();
    // The model returns null for folders and for favorites it cannot resolve.
    return (node != null) ? _model.getTopic(node) : null;
  }

  /**
   * Favorites come from the model, not from book views, so views are ignored.
   */
  public void addView(View view)
  {
  }

  /**
   * Favorites come from the model, not from book views, so views are ignored.
   */
  public void removeView(View view)
  {
  }

  public void valueChanged(TreeSelectionEvent e)
  {
    _updateButtons();
    // This fires even when the topic is null, for example when a folder is selected or the
    // selection is cleared.
    fireTopicSelected(getCurrentSelection());
  }

  public void actionPerformed(ActionEvent e)
  {
    // The buttons are disabled without a model, but the action methods also rely on _model being
    // set.
    if (_model == null)
      return;

    if (e.getSource() == _newFolderButton)
      _newFolder();
    else if (e.getSource() == _renameButton)
      _rename();
    else if (e.getSource() == _deleteButton)
      _delete();
  }

  /**
   * Shows the favorite's topic; a favorite whose page is gone is offered for deletion.
   */
  private void _activate(Object node)
  {
    Topic topic = _model.getTopic(node);
    // A null topic, such as an ID the library cannot map, leads to the same removal prompt as a
    // page that is gone.
    if ((topic != null) && _exists(topic))
    {
      fireTopicActivated(topic);
      return;
    }

    ResourceBundle misc = ResourceBundle.getBundle(MISC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());
    // The dialog is titled with the favorite's name, and answering Yes removes the favorite from
    // the model.
    int answer = JOptionPane.showConfirmDialog(this,
      misc.getString("addfavoriteitem.nolongerexists"), _model.getName(node),
      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (answer == JOptionPane.YES_OPTION)
      _model.remove(node);
  }

  /**
   * Tells whether the topic's page can still be read.
   */
  private static boolean _exists(Topic topic)
  {
    try
    {
      URL url = topic.getTarget().getURL();
      if (url == null)
        return false;
      // File URLs are checked on disk without being opened; other URLs are opened, and any
      // exception, such as an HTTP 404 raising FileNotFoundException, counts as missing.
      if ("file".equalsIgnoreCase(url.getProtocol()))
        return new File(url.toURI()).exists();

      URLConnection connection = url.openConnection();
      // The limit applies separately to connecting and to reading, so a check can take about 10
      // seconds.
      connection.setConnectTimeout(CHECK_TIMEOUT);
      connection.setReadTimeout(CHECK_TIMEOUT);
      InputStream in = connection.getInputStream();
      in.close();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private void _newFolder()
  {
    ResourceBundle misc = ResourceBundle.getBundle(MISC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());
    String name = _askName(misc.getString("addfavoriteitem.newfolder"),
      misc.getString("addfavoriteitem.foldername"),
      misc.getString("addfavoriteitem.newfolder"));
    if (name == null)
      return;

    // The folder goes into the selected folder, or beside the selected favorite.
    TreePath parentPath = new TreePath(_model.getRoot());
    TreePath path = _tree.getSelectionPath();
    // For a favorite at the top level, the parent path is the root path.
    if (path != null)
    {
      if (_model.isFolder(path.getLastPathComponent()))
        parentPath = path;
      else if (path.getParentPath() != null)
        parentPath = path.getParentPath();
    }

    Object folder = _model.addFolder(parentPath.getLastPathComponent(), name);
    // The path is built from the node addFolder returns so that the new folder can be selected and
    // scrolled into view.
    TreePath folderPath = parentPath.pathByAddingChild(folder);
    _tree.setSelectionPath(folderPath);
    _tree.scrollPathToVisible(folderPath);
  }

  private void _rename()
  {
    Object node = _selectedNode();
    if (node == null)
      return;

    ResourceBundle misc = ResourceBundle.getBundle(MISC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());
    // The prompt names a folder or a topic according to the kind of node.
    String prompt = misc.getString(_model.isFolder(node)
      ? "addfavoriteitem.foldername" : "addfavoriteitem.topicname");
    // The current name is offered, fully selected, so typing replaces it.
    String name = _askName(misc.getString("addfavoriteitem.rename"), prompt,
      _model.getName(node));
    if (name != null)
      _model.rename(node, name);
  }

  private void _delete()
  {
    Object node = _selectedNode();
    if (node != null)
      _model.remove(node);
  }

  /**
   * Asks for a name; returns null when cancelled or left empty.
   */
  private String _askName(String title, String prompt, String initial)
  {
    JTextField field = new JTextField(initial, 24);
    field.selectAll();
    JLabel label = MnemonicUtils.createLabel(prompt, field);
    JPanel panel = new JPanel(new BorderLayout(0, SPACE_SIZE));
    panel.add(label, BorderLayout.NORTH);
    panel.add(field, BorderLayout.CENTER);

    int answer = JOptionPane.showConfirmDialog(this, panel, title,
      JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (answer != JOptionPane.OK_OPTION)
      return null;

    String name = field.getText().trim();
    // A name that is blank after trimming counts as cancelled.
    return (name.length() > 0) ? name : null;
  }

  private Object _selectedNode()
  {
    if (_model == null)
      return null;
    TreePath path = _tree.getSelectionPath();
    return (path != null) ? path.getLastPathComponent() : null;
  }

  private void _updateButtons()
  {
    // Rename and Delete need a selection; New Folder needs only a model, since it falls back to
    // the root.
    boolean selected = (_selectedNode() != null);
    _newFolderButton.setEnabled(_model != null);
    _renameButton.setEnabled(selected);
    _deleteButton.setEnabled(selected);
  }

  private static final int BORDER_SIZE = 8;
  /**
   * Half the border, 4 pixels, used between buttons and between the prompt and its field.
   */
  private static final int SPACE_SIZE = BORDER_SIZE / 2;
  /** Milliseconds allowed for checking that a favorite's page still exists. */
  private static final int CHECK_TIMEOUT = 5000;

  private static final String GENERIC_RESOURCE_BUNDLE =
    "oracle.help.resource.Generic";
  private static final String MISC_RESOURCE_BUNDLE =
    "oracle.help.resource.MiscBundle";
  private static final String DEFAULT_LABEL_ID =
    "navigator.favoritesNavigator.default_label";

  private JTree _tree;
  private FavoritesModel _model;
  private JButton _newFolderButton;
  private JButton _renameButton;
  private JButton _deleteButton;
}
