package oracle.help.navigator.favoritesNavigator;

import javax.swing.tree.TreeModel;

import oracle.help.common.Topic;

/**
 * The user's favorite topics, in folders. As a TreeModel its nodes are the folders and
 * favorites under a root folder; a node's toString() is its name.
 */
public interface FavoritesModel extends TreeModel
{
  /**
   * Adds the topic, named by its label, to the root folder and returns its node.
   */
  public Object addFavorite(Topic topic);

  /**
   * Adds the topic under the given name to a folder (the root if null) and returns its node.
   */
  public Object addFavorite(Object folder, String name, Topic topic);

  /**
   * Adds a new folder to a folder (the root if null) and returns its node.
   */
  public Object addFolder(Object parentFolder, String name);

  /**
   * Renames a favorite or folder.
   */
  public void rename(Object node, String name);

  /**
   * Removes a favorite, or a folder with all it holds. The root cannot be removed.
   */
  public void remove(Object node);

  /**
   * Returns true if the node is a folder (the root is one).
   */
  public boolean isFolder(Object node);

  /**
   * Returns the name shown for a node.
   */
  public String getName(Object node);

  /**
   * Returns the topic of a favorite, or null for a folder or a favorite that cannot be
   * resolved.
   */
  public Topic getTopic(Object node);
}
