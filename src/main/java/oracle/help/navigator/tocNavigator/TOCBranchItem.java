/*
 * Supplies a branch row of a deferred tree of topics. The row finds its topic tree node by asking
 * its deferring parent for the child data at its own index, and takes its label and icon from that
 * node's topic. getItemFactory hands the tree the singleton factory, which makes a branch item for
 * branch nodes and a leaf item for all others. The icon switches between an expanded and a
 * collapsed image; each is cached per item once found, taken from the topic's own icons or else
 * from a class-wide default loaded once. Popup-trigger mouse events become popup requests on the
 * enclosing topic tree component instead of reaching the base class.
 */
package oracle.help.navigator.tocNavigator;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.bali.ewt.dTree.DTreeDeferredParent;
import oracle.bali.ewt.dTree.DTreeDeferringParent;
import oracle.bali.ewt.dTree.DTreeItemFactory;
import oracle.bali.ewt.model.OneDModel;
import oracle.help.common.Topic;
import oracle.help.common.TopicTreeNode;
import oracle.help.java.tree.TopicTreeComponent;
import oracle.help.java.tree.TopicTreeEvent;
import oracle.help.java.tree.TopicTreeItem;
import oracle.help.java.util.ImageLoader;

/**
 * Represents a branch in a table of contents tree
 */
public class TOCBranchItem 
    extends DTreeDeferredParent
    implements TopicTreeItem
{

   /**
    *  TOCBranchItem Constructor
    *
    *  @param source The underlying data model for this branch of the tree.
    */
    public TOCBranchItem(OneDModel source) {
        // The model holds this branch's child nodes; the factory passes in a TopicTreeModel
        // wrapping the branch node.
        super(source);
    }

    /////////////////////////////////////////////////////////////////////////
    // TopicTreeItem implementation                                        //
    /////////////////////////////////////////////////////////////////////////


    // @see oracle.help.java.tree.TopicTreeItem.getTopic
    @Override
    public Topic getTopic() {
      // The node is looked up through the parent on each call, not stored, so the topic follows
      // whatever the parent's model holds at this index.
      TopicTreeNode node = getTopicTreeNode();
      return node.getTopic();

    }

    // @see oracle.help.java.tree.TopicTreeItem.getTopicTreeNode
    @Override
    public TopicTreeNode getTopicTreeNode() {
      DTreeDeferringParent parent = getDeferringParent();
      // The parent's child data at this index must be a TopicTreeNode, or the cast throws
      // ClassCastException.
      return (TopicTreeNode)parent.getChildData(getIndex());
    }

    /////////////////////////////////////////////////////////////////////////
    // DTreeItem implementation                                            //
    /////////////////////////////////////////////////////////////////////////

    /**
     * @see oracle.bali.ewt.dTree.DTreeItem#getItemFactory
     */
  @Override
  public DTreeItemFactory getItemFactory() {
    // Every branch at any depth shares one factory instance, so children are created by the same
    // rules throughout the tree.
    return TOCItemFactory.getInstance();
  }

    /**
     * @see oracle.bali.ewt.dTree.DTreeItem#getLabel
     */
    @Override
    public String getLabel() {
        String label = null;
        Topic theTopic = getTopic();

        // A null topic gives a null label rather than an exception.
        if (theTopic != null) {
            label = theTopic.getLabel();
        }
    return label;
  }

    /**
     * @see oracle.bali.ewt.dTree.DTreeItem#getIcon
     */
    @Override
    public Icon getIcon() {
        ImageIcon theIcon = null;

      // The expanded state is read on every call, so the icon switches when the branch opens or
      // closes without any cache reset.
      if (isExpanded()) {
         theIcon = getExpandedIcon(); 
      }
      else {
         theIcon = getCollapsedIcon();
      }

      return theIcon;
    }

   protected ImageIcon getExpandedIcon() {
      // A null cache means either not yet resolved or resolved to nothing; in the second case the
      // lookup is repeated on the next call.
      if (_expandedIcon == null) {
         // When reached through getIcon this runs only while expanded, so the custom lookup
         // prefers the topic's active icon.
         _expandedIcon = _getCustomIcon();
         
         if (_expandedIcon == null) {
            // The default is static: it is loaded from the class's images once and shared by all
            // branch items.
            if (_defaultExpandedIcon == null) {
                Image defaultExpandedImage = ImageLoader.loadImage(getClass(), 
                                                                   "images/openbook.gif");

               if (defaultExpandedImage != null ) {
                  _defaultExpandedIcon = new ImageIcon(defaultExpandedImage);

               }
            }
                // This can still be null if the default image failed to load.
                _expandedIcon = _defaultExpandedIcon;
         }
        }
    return _expandedIcon;
  }

    protected ImageIcon getCollapsedIcon() {
        if (_collapsedIcon == null) {
            // When reached through getIcon this runs only while collapsed, so the custom lookup
            // skips the active icon and uses the topic's default icon.
            _collapsedIcon = _getCustomIcon();

            if (_collapsedIcon == null) {
                if (_defaultCollapsedIcon == null) {
                    Image defaultCollapsedImage =
                        ImageLoader.loadImage(getClass(),
                                              "images/closedbook.gif");

                    if (defaultCollapsedImage != null ) {
                        _defaultCollapsedIcon = new ImageIcon(defaultCollapsedImage);

                    }
                }
                _collapsedIcon = _defaultCollapsedIcon;
            }

        }
    return _collapsedIcon;
    }

    private ImageIcon _getCustomIcon() {
      ImageIcon resultIcon = null;
      Image     resultImage = null;

      // Example: an expanded branch whose topic has an active icon shows that icon; if the active
      // image can't be loaded it uses the topic's default icon; if neither loads it returns null,
      // and the caller falls back to the built-in book image.
      if (isExpanded()) {
        Image active = ImageLoader.loadImage(getTopic().getActiveIcon());

        if (active != null) {
            resultImage = active;
    }
      }
      
      if (resultImage == null) {
         resultImage = ImageLoader.loadImage(getTopic().getDefaultIcon());
      }

      if (resultImage != null) {
           resultIcon = new ImageIcon(resultImage);
      }

      return resultIcon;
   }

   /**
    * These are separate per-item caches because an expanded branch can show a different custom
    * image from a collapsed one.
    */
   private ImageIcon _collapsedIcon = null;
   private ImageIcon _expandedIcon  = null;

   private static ImageIcon _defaultExpandedIcon  = null;
   private static ImageIcon _defaultCollapsedIcon = null;

  @Override
  public void processMouseEvent(MouseEvent evt) {
     if (evt.isPopupTrigger()) {
        // The cast requires that the item sits in a TopicTreeComponent.
        TopicTreeComponent tree = (TopicTreeComponent)getTree();
        // The mouse coordinates are relative to this item, so they are shifted by the item's own
        // position before being passed to the tree.
        Point              location = new Point(getX() + evt.getX(),
                                                getY() + evt.getY());

        tree.firePopupRequested(new TopicTreeEvent(this,
                                                   TopicTreeEvent.POPUP_REQUESTED),
                                location);
     }
     else {
        // All other events, including ordinary clicks, keep the base class handling.
        super.processMouseEvent(evt);
     }
  }
}
