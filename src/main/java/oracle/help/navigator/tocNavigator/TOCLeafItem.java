/*
 * Supplies a leaf row of the topic tree. Like the branch item, it finds its topic tree node in its
 * deferring parent's child data at its own index and takes its label and icon from that node's
 * topic. The icon is the topic's default icon, or else a file image shared by all leaf items, and
 * is cached per item. Popup-trigger mouse events are raised on the enclosing topic tree component
 * as popup requests; all other events go to the base class.
 */
package oracle.help.navigator.tocNavigator;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.bali.ewt.dTree.DTreeDeferredChild;
import oracle.bali.ewt.dTree.DTreeDeferringParent;
import oracle.help.common.Topic;
import oracle.help.common.TopicTreeNode;
import oracle.help.java.tree.TopicTreeComponent;
import oracle.help.java.tree.TopicTreeEvent;
import oracle.help.java.tree.TopicTreeItem;
import oracle.help.java.util.ImageLoader;

/**
 * Represents a leaf entry within a table of contents.
 */

public class TOCLeafItem 
    extends DTreeDeferredChild
    implements TopicTreeItem 
{


    /**
     *  Constructor: Creates a TOCLeafItem
     */
    public TOCLeafItem() {
    }

    /////////////////////////////////////////////////////////////////////////
    // TopicTreeItem implementation                                        //
    /////////////////////////////////////////////////////////////////////////


    // @see oracle.help.java.tree.TopicTreeItem.getTopic
    @Override
    public Topic getTopic() {
      Topic aTopic = null;
      // When the item has no deferring parent yet, this node is null and the topic comes back as
      // null.
      TopicTreeNode node = getTopicTreeNode();
      if (node != null) {
    	  aTopic = node.getTopic();
      }
      return aTopic;
    }
    
    // @see oracle.help.java.tree.TopicTreeItem.getTopicTreeNode
    @Override
    public TopicTreeNode getTopicTreeNode() {
    	TopicTreeNode node = null;
      DTreeDeferringParent parent = getDeferringParent();
      if (parent != null) {
    	  // The parent's child data at this index must be a TopicTreeNode, or the cast throws
    	  // ClassCastException.
    	  node = (TopicTreeNode)parent.getChildData(getIndex());
      }
      return node;
    }

    /////////////////////////////////////////////////////////////////////////
    // DTreeDeferredChild implementation                                   //
    /////////////////////////////////////////////////////////////////////////

    /**
     *  Returns the text label of this item.
     */
    @Override
    public String getLabel() {
        String label = null;

	Topic aTopic = getTopic();
	// A missing topic gives a null label.
	if (aTopic != null) {
	    label = aTopic.getLabel();
	}  
    return label;
    }


    /**
     * Returns the `leaf' icon for the TOCLeafItem.  This Icon's 
     * defined by the topic's .getDefaultIcon() method.  If for some reason
     * there is no icon associated with this leaf, a default local icon is returned.
     */
    @Override
    public Icon getIcon() {
        // A leaf has no expanded state, so one cached icon serves every call. Once set, the icon
        // does not follow later changes to the topic's icon.
        if ( _leafIcon == null ) {
        Image leafImage =  ImageLoader.loadImage(getTopic().getDefaultIcon());
        // If the topic's default icon can't be loaded, the item falls back to the built-in file
        // image.
        if ( leafImage == null ) {
               if (_defaultLeafIcon == null) {
                // The fallback is static: it is loaded once and shared by all leaf items.
                Image defaultLeafImage = ImageLoader.loadImage(getClass(), 
                                                               "images/file.gif");

                if (defaultLeafImage != null) {

                _defaultLeafIcon = new ImageIcon(defaultLeafImage);

        }
                }

                    // This stays null if the fallback also failed to load, so the whole lookup
                    // runs again on the next call.
                    _leafIcon = _defaultLeafIcon;
        } 
        else {
           _leafIcon = new ImageIcon(leafImage);
        }

        }

    return _leafIcon;
    }
    
    
    @Override
    public void processMouseEvent(MouseEvent evt) {
        // Example: a popup trigger at (5, 3) inside an item placed at (20, 40) is reported to the
        // tree at (25, 43).
        if (evt.isPopupTrigger()) {
         TopicTreeComponent tree = (TopicTreeComponent)getTree();
         Point              location = new Point(getX() + evt.getX(),
                                                 getY() + evt.getY());

         tree.firePopupRequested(new TopicTreeEvent(this,
                                                    TopicTreeEvent.POPUP_REQUESTED),
                                 location);
        }
        else {
       // Non-popup events keep the base class behaviour, such as selection.
       super.processMouseEvent(evt);
        }
       }
       

    private ImageIcon _leafIcon = null;
    private static ImageIcon _defaultLeafIcon = null;

}
