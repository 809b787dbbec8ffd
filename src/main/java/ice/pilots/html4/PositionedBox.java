package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Box for relatively or absolutely positioned content.
 * Values of -123456 in the CSS attributes mean "not set".
 */
class PositionedBox extends BlockBox {

    /**
     * Child positioned boxes, kept in ascending z_index order by add(); painting and hit testing
     * both rely on that order.
     */
    Vector children= new Vector();

    // Container list at which the box is added
    // Not really nice to have it here but otherwise it's
    // hard to get at in the layout method
    //
    BoxList list;

    // True when this box only wraps another box (see firstBlock)
    //
    boolean dummy= false;

    // Box which is held by this positioned box
    // (this box serves mainly to hold the box size and position)
    private CSSBox firstBlock;

    // Box added before this one, used to find the position of the normal flow
    CSSBox previousSibling;

    // Handles painting of float boxes which are children of this box
    private FloatPainter floatPainter = new FloatPainter();
	
    PositionedBox(DElement anElem, CSSAttribs css, CSSLayout cssLayout, byte creationType,
           CSSBox previousSibling) {

	super(anElem,css,cssLayout,creationType);

        // Margins are folded into the position offsets
        if (css.margin_left!=-123456) {
            // A margin of zero is left alone. A nonzero one is added into the offset and then
            // marked unset, so it is not applied a second time. Example: left 10 and margin_left 5
            // give left 15.
            if (css.margin_left!=0) {
                if (css.left == -123456) css.left=css.margin_left;
                else css.left+=css.margin_left;
                css.margin_left=-123456;
            }
        } else if (css.margin_right!=-123456) {
            // The right margin is folded only when margin_left is unset; a set left margin, even
            // zero, keeps it from being folded.
            if (css.margin_right!=0){
                if (css.right == -123456) css.right=css.margin_right;
                else css.right+=css.margin_right;
                css.margin_right=-123456;
            }
        }
        // Same rule vertically: the top margin comes first, and the bottom margin is folded only
        // when the top margin is unset.
        if (css.margin_top!=-123456) {
            if (css.margin_top!=0) {
                if (css.top == -123456) css.top=css.margin_top;
                else css.top+=css.margin_top;
                css.margin_top=-123456;
            }
        } else if (css.margin_bottom!=-123456) {
            if (css.margin_bottom!=0){
                if (css.bottom == -123456) css.bottom=css.margin_bottom;
                else css.bottom+=css.margin_bottom;
                css.margin_bottom=-123456;
            }
        }
        
        floatPainter=new FloatPainter();
        this.previousSibling   = previousSibling;
    }

    // Creates a dummy box which wraps the given box and
    // copies its position attributes
    //
    PositionedBox(CSSBox box, BoxList aList) {
	// A dummy box has no element of its own; its css is built below from the wrapped box.
	super(null,null,null,(byte)0);
	dummy=true;
	if (box!=null) {
	    CSSAttribs ca=box.css;
	    // Only position, offsets, display, width, percentage_flag and z_index are copied. Left and
	    // right include the wrapped box's margins; top and bottom do not.
	    css=new CSSAttribs(box.cssLayout.sdata,null);
            css.position = ca.position;
            css.left = ca.left;
            if (ca.margin_left!=-123456) css.left+=ca.margin_left;
            css.top = ca.top;
            css.right = ca.right;
            if (ca.margin_right!=-123456) css.right+=ca.margin_right;
            css.bottom = ca.bottom;
            css.display = ca.display;
            css.width=ca.width;
            css.percentage_flag = ca.percentage_flag;

            css.z_index = ca.z_index;

	}
	// With a null box, firstBlock stays null and this dummy acts only as a container for children.
	firstBlock=box;
	list=aList;
    }

    /**
     * Propagates visibility to the held box or to this box and its children.
     */
    void propagateVisibility(short newVis, boolean force) {
        // A wrapper forwards to its held box only. Otherwise the children are always forced,
        // whatever force was passed.
        if(firstBlock != null) {
            firstBlock.propagateVisibility(newVis, force);
        } else {
            super.propagateVisibility(newVis, force);
            for (Enumeration e = children.elements(); e.hasMoreElements();){
                CSSBox bb=(CSSBox)e.nextElement();
                bb.propagateVisibility(newVis, true);
            }
        }
    }

    /**
     * Changes top & left values for this box and its
     * children.
     */
    void changeTopAndLeft(int left, int top) {
        // Shifts by a delta rather than to an absolute position; nested positioned boxes recurse,
        // so the whole subtree moves by the same amount.
        this.oy += top;
        this.ox += left;
        for (Enumeration e = children.elements(); e.hasMoreElements();){
            CSSBox b = (CSSBox)e.nextElement();
            if (b instanceof PositionedBox) {
                ((PositionedBox)b).changeTopAndLeft(left, top);
            } else {
                b.oy += top;
                b.ox += left;
            }
        }
    }

    /**
     * Changes block and inline boxes which are positioned
     */
    void setParentBox(CSSBox pb) {
    	super.setParentBox(pb);
	// absolute box inside an inline box: use a block parent instead
	if (parentBox.getType()==0 && css.position==126) {
	    InlineBox ib=(InlineBox)parentBox;
	    parentBox=ib.inline2Block();
	}
    }

    /**
     * Substitute old box for new box.
     * @param old old box
     * @param b new box
     * @return true if the new box was set
     */
    boolean substitute(CSSBox old, CSSBox b) {
        if (firstBlock==old) {
            firstBlock=b;
            return true;                
        }
        // The held box and direct children are replaced here, deeper matches by recursion.
        // Children are cast to PositionedBox, so a replacement child must be one.
        for (int i=0; i<children.size(); i++){
            PositionedBox child=(PositionedBox)children.elementAt(i);
            if (child==old) {
                ((PositionedBox)b).list=this.list;
                children.setElementAt(b,i);
                return true;
            } else {
                if (child.substitute(old,b)) return true;
            }
        }
        return false;
    }

    /**
     * Clears the contents of the box
     */
    void clear() {
	// Children are cleared recursively before the list is emptied, so no nested box keeps its held
	// box.
	firstBlock=null;

	for (int i=0; i<children.size(); i++){
	   PositionedBox child=(PositionedBox)children.elementAt(i);
	   child.clear();
	}
	children.removeAllElements();
    }

    /**
     * Hit tests the point against the box origin and passes it on relative to that origin. For
     * inline boxes the bounding box of the whole is used.
     */
    private CSSBox do_getBoxAt(int mouse_x, int mouse_y, Point absolute_coordinates, CSSBox box) {
        int bx = box.ox;
        int by = box.oy;
        int bw = box.width;
        int bh = box.height;

        // Special handling for the cases where a broken inline box is
        // positioned absolute... find the first part of it and the correct
        // coordinates for the whole for box testing.
        if(box.getType() == 0) {
            InlineBox ib = (InlineBox)box;
            Rectangle rect = new Rectangle();
            ib.findBoundingBox(rect);

            // these are now coordinates of the first part of the absolute inline box.
            bx = rect.x;
            by = rect.y;
            bw = rect.width;
            bh = rect.height;
        }

        CSSBox result = null;

        CSSRect clip = box.css.clip;
        if(clip != null) {
            // With a clip, the clip rectangle, measured from the box origin, replaces the box
            // bounds, right and bottom exclusive. Example: ox 100, clip left 10 and right 50 hit x
            // 110 to 149.
            if((mouse_x >= (bx + clip.left)) &&
               (mouse_y >= (by + clip.top)) &&
               (mouse_x < (bx + clip.right)) &&
               (mouse_y < (by + clip.bottom))
               ) {
                result = box.getBoxAt(mouse_x - bx, mouse_y - by, absolute_coordinates);
            }
        } else if((mouse_x >= bx) &&
                  (mouse_y >= by) &&
                  (mouse_x < (bx + bw)) &&
                  (mouse_y < (by + bh))
                  ) {
            result = box.getBoxAt(mouse_x - bx, mouse_y - by, absolute_coordinates);
        }
        return result;
    }

    /**
     * Finds the box at the given point, children with higher
     * z_index first, then the box held by this box or this box itself.
     */
    CSSBox _getBoxAt(int mouse_x, int mouse_y, Point absolute_coordinates) {
        CSSBox result=null;

	// Children are tried from last to first, so the highest z_index wins and the loop stops at the
	// first hit. They are searched only when no box is held.
	CSSBox b=firstBlock;
        if(b == null) {
            for (int i=children.size()-1; i>=0 && result==null; i--){
                PositionedBox child=(PositionedBox)children.elementAt(i);
                result=child._getBoxAt(mouse_x, mouse_y, absolute_coordinates);
            }
        }
        // A non-dummy box tests itself. A dummy tests its held box, or nothing when it holds none.
        if(!dummy) {
            b = this;
        }
        // This box is tested only when no child was hit, its whole ancestor chain passes
        // _isVisible, and no ancestor clip excludes the point.
        if((result == null) && (b != null) && _isVisible(b) && !isClippedByParents(mouse_x, mouse_y, b)) {
            result = do_getBoxAt(mouse_x, mouse_y, absolute_coordinates, b);
        }


        return result;
    }


    private void do_paint(Graphics g, CSSBox box) {
        if(!checkIfVisible()) {
           return;
        }
        if(box != null) {
            if(_isVisible(box)) {
                // Inline boxes (type 0) are not painted here.
                if(box.getType() != 0) {

                    // Clips are set on a copy and the copy is disposed, so they don't carry over
                    // to later painting.
                    Graphics gg = g.create();
                    applyClippingFromParents(gg, box);
                    gg.clipRect(box.ox, box.oy, box.width, box.height);

                    box.cssLayout.outlinePainter.drawBox(gg, box, box.ox, box.oy);

                    gg.dispose();
                }
            }
        }
    }

    void _paint(Graphics g) {
	if (firstBlock != null) {
	    do_paint(g, firstBlock);
	} else {


            // children with negative z_index are painted below this box
            int i=0;
            int sz=children.size();
            // Relies on the z_index order. The first non-negative child ends the lower pass and i
            // carries over, so each child is painted exactly once.
            for (; i<sz; i++){
                PositionedBox child=(PositionedBox)children.elementAt(i);
                if (child.css.z_index>=0)
                    break;
                child._paint(g);
            }
            
            // A dummy without a held box paints nothing itself, only its children.
            if (!dummy) {
                do_paint(g, this);
            }
            
            for (; i<sz; i++){
                PositionedBox child=(PositionedBox)children.elementAt(i);
                child._paint(g);
            }


        }
    }

    /**
     * Walks up to the root. Any box in the chain whose position is not 124 and whose misc bit 0x01
     * is clear makes the result false.
     */
    private boolean _isVisible(CSSBox box) {
        while(box != null) {
            if((box.css.position != 124) &&
               ((box.css.misc & 0x01) == 0)) {
                return false;
            }
            box = box.getParentBox();
        }
        return true;
    }

    /**
     * Starts at the parent, so the box's own clip is not applied. Ancestors with position 124 add
     * no clip. Clips intersect, so the area only shrinks; clip left 5, right 45 at ox 20 gives x
     * 25, width 40.
     */
    private static void applyClippingFromParents(Graphics g, CSSBox box) {
        box = box.getParentBox();
        while(box != null) {
            if(box.css.position != 124) {
                CSSRect clip = box.css.clip;
                if(clip != null) {
                    g.clipRect(box.ox + clip.left, box.oy + clip.top, clip.right - clip.left, clip.bottom - clip.top);
                }
            }
            box = box.getParentBox();
        }
    }

    /**
     * Uses the same ancestors and edges as applyClippingFromParents, so hit testing matches what
     * is painted.
     */
    private boolean isClippedByParents(int mouse_x, int mouse_y, CSSBox box) {
        box = box.getParentBox();
        while(box != null) {
            if(box.css.position != 124) {
                CSSRect clip = box.css.clip;
                if(clip != null) {
                    if((mouse_x < (box.ox + clip.left)) ||
                       (mouse_y < (box.oy + clip.top)) ||
                       (mouse_x >= (box.ox + clip.right)) ||
                       (mouse_y >= (box.oy + clip.bottom))
                       ) {
                        return true;
                    }
                }
            }
            box = box.getParentBox();
        }
        return false;
    }

    /**
     * Layout the positioned box
     * ancestor is the box whose size is passed to absolute layout
     */
    void layout(CSSBox ancestor) {

	// Without an ancestor nothing is laid out, children included.
	if (ancestor==null)
	    return;

	// A dummy with no held box has no position of its own; only its children are laid out, all
	// against the same ancestor.
	if (!dummy || firstBlock!=null) {
	    if (css.position==125) { // Relative box
		layoutRelativeBox();
	    }
	    else if (css.position==126) { // Absolute box
		layoutAbsoluteBox(ancestor.width,ancestor.height);
	    }
	}

	if (firstBlock==null) {
	    for (int i=0; i<children.size(); i++){
		PositionedBox child=(PositionedBox)children.elementAt(i);
		child.layout(ancestor);
	    }
	}

    }

    /**
     * Find the position CSSBox given the DNode object
     */
    CSSBox findCSSBox(DNode n) {
        // A box that holds another box matches only that box; neither this box nor its children
        // are searched then.
        if (firstBlock!=null) {
            if (firstBlock.getDomNode()==n)
                return firstBlock;
            else return null;
        } else {
            if (getDomNode()==n) {
                return this;
            } else {
                for (int i=0; i<children.size(); i++){
                    PositionedBox child = (PositionedBox)children.elementAt(i);
                    CSSBox found = child.findCSSBox(n);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Return this box or the descendant positioned box
     * which is the given box.
     */
    PositionedBox findBox(CSSBox box) {
        // Can't go deeper if there is a content
        //
        if (firstBlock!=null) return null;
        if (box==this) return this;

        PositionedBox rtrn=null;
        for (int i=0; i<children.size(); i++){
            PositionedBox child=(PositionedBox)children.elementAt(i);
            rtrn=child.findBox(box);
            if (rtrn!=null)
                break;
        }
        return rtrn;
    }
    
    
    /**
     * Adds the given box as a child box, ordered by z_index.
     * If the box is not a PositionedBox, a PositionedBox
     * is created to hold it.
     * @param b box to be added
     * @param pb parent box
     */
    void add(CSSBox b, CSSBox pb) {

	// Every child must be a PositionedBox; any other box is wrapped in a dummy sharing this list.
	PositionedBox actualBox=null;
	if (!(b instanceof PositionedBox)) {
	    // b is not PositionedBox object, so create one
	    // to hold it
	    actualBox=new PositionedBox(b,list);
	}
        else {
	    actualBox=(PositionedBox)b;
	    actualBox.list=list;
	}
	// For an absolute box, this may swap an inline parent for a block parent.
	actualBox.setParentBox(pb);
	
	for (int i=0; i<children.size(); i++){
	    PositionedBox child=(PositionedBox)children.elementAt(i);
	    // Strict less-than puts a new box after existing ones with equal z_index, so it is painted
	    // later and hit first.
	    if (b.css.z_index<child.css.z_index) {
		children.insertElementAt(actualBox,i);
		return;
	    }
	}
	
	// Highest z_index goes last
	children.addElement(actualBox);
    }

    /**
     * Layout a relative box
     */
    private void layoutRelativeBox() {

	// Unset offsets count as 0. Right and bottom replace left and top, negated, only when larger
	// in magnitude. Example: left 5, right 8 give x -8; left 10, right 8 give x 10.
	CSSBox b= firstBlock!=null ? firstBlock : this;

	int x=0, y=0;
    
	if (b.css.left!=-123456)
	    x=b.css.left;

	if (b.css.right!=-123456 && Math.abs(b.css.right)>Math.abs(x)) {
	    x=-b.css.right;			
	}
	
	if (b.css.top!=-123456)
	    y=b.css.top;
	if (b.css.bottom!=-123456 && Math.abs(b.css.bottom)>Math.abs(y)) {
	    y=-b.css.bottom;
	}
	
	// Inline boxes only record the offset; block boxes are moved here.
	if (b.getType()==0) {
	    // Relative layouting of inline 
	    // elements
	    InlineBox o=(InlineBox)b;
            o.relX=x;
	    o.relY=y;

	} else {
	    // Relative layouting of block boxes
	    Point p=new Point();
	    // The parent converts the position with findAbsolutePosition before the offset is added.
	    p.x=b.ox;
	    p.y=b.oy;
	    if (b.parentBox!=null)
		b.parentBox.findAbsolutePosition(p);
	    b.ox=p.x+x;
	    b.oy=p.y+y;

	    if (b.parentBox!=null && b.parentBox.minWidth==b.parentBox.maxWidth) {
	    }
	}   
    }
    
    /**
     * Layout as absolute box
     */
    void layoutAbsoluteBox(int parentContentWidth, int parentContentHeight) {

	CSSBox b=firstBlock!=null ? firstBlock : this;

	Rectangle bbox=new Rectangle();
	// The containing box is the nearest ancestor whose position is not 124, or the topmost one.
	// When the held box has no parent, this box's parent is used.
	CSSBox containingBox=b.parentBox; // Find actual block box
	
	if (containingBox==null) {
	    containingBox=parentBox;
	} else {
	    while (containingBox!=null) {
		if (containingBox.css.position==124) {
		    if (containingBox.parentBox!=null) {
			containingBox=containingBox.parentBox;
		    } else break;
		} else break;
	    }
	}

	// This bounding box is used only for the previous-sibling offset below.
	containingBox.findBoundingBox(bbox);

	// Counter the effect of the previous block
	// since this is to be positioned absolutely
	int addX=0,addY=0;
	if (b instanceof PositionedBox) {
	    PositionedBox pb=(PositionedBox)b;
	    // With neither top nor bottom set, the box goes below its previous sibling. Container y
	    // 100, sibling y 130 with height 20 give addY 50. A float sibling is measured through its
	    // block.
	    CSSBox ps=pb.previousSibling;
	    if (ps!=null) {
                Rectangle rec=new Rectangle();
                if (ps.getType()==2) {
                    ps=((FloatBox)ps).getBlock();
                }
                ps.findBoundingBox(rec);
                addY=(rec.y-bbox.y)+rec.height;
	    }
	}

        // Temp variables representing left, right, top and bottom
        //
        int left=0;
	// Unset offsets and sizes stay 0 in the sums below.
	if (b.css.left!=-123456) {
            left=getValueOrPercentage(b.css.percentage_flag,16,b.css.left,containingBox.width); // left value will be needed later
        }

        int right=0;
	if (b.css.right!=-123456) {
            right=getValueOrPercentage(b.css.percentage_flag,131072,b.css.right,containingBox.width); // right value will be needed later
        }

        int top=0;
	if (b.css.top!=-123456) {
            top=getValueOrPercentage(b.css.percentage_flag,524288,b.css.top,containingBox.width); // top value will be needed later
        }

        int bottom=0;
	if (b.css.bottom!=-123456) {
            bottom=getValueOrPercentage(b.css.percentage_flag,4,b.css.bottom,containingBox.width); // bottom value will be needed later
        }

        int width=0;
	if (b.css.width!=-123456) {
            width=getValueOrPercentage(b.css.percentage_flag,1048576,b.css.width,containingBox.width); // width value will be needed later
        }

        int height=0;
        if (b.css.height!=-123456) {
            height=getValueOrPercentage(b.css.percentage_flag,8,b.css.height,containingBox.width); // height value will be needed later
        }


	b.calcMinMaxWidths();

	int widthOverhead = 0;
	int heightOverhead = 0;

	// Without a set width, left and right are taken from the available width. Example: container
	// 500, left 20, right 30 leave 450 before clamping.
	if(css.width == -123456) {
	    widthOverhead = left + right;
	}
	if(css.height == -123456) {
	    heightOverhead = top + bottom;
	}

        if (b instanceof PositionedBox) {
	    int layoutWidth = containingBox.width;
	    int layoutHeight = containingBox.height;

	    // A container with zero width or height falls back to the size given by the ancestor.
	    if((layoutWidth == 0) ||
	       (layoutHeight == 0)) {
		layoutWidth = parentContentWidth;
		layoutHeight = parentContentHeight;
	    }

	    layoutWidth -= widthOverhead;
	    layoutHeight -= heightOverhead;

	    // maxWidth caps first and minWidth second, so minWidth wins when they conflict.
	    if (b.css.width==-123456) {
		if (layoutWidth>b.maxWidth)
		    layoutWidth=b.maxWidth;

		if (layoutWidth<b.minWidth)
		    layoutWidth=b.minWidth;
	    }

            ((PositionedBox)b).layout(layoutWidth,layoutHeight);
        } else {
            // Other boxes are laid out at the computed width, which is 0 when width is unset; the
            // value from skipTill is added to the height.
            FloatManager m=new FloatManager(0,width);
            
            b.layout(width,height,m);
            
            b.height+=m.skipTill(width);
        }

        // Put the box in right place according to the containing box
        b.ox=containingBox.ox+addX;
        // Left wins over right. With only right, container width 400, right 10, box width 100,
        // padding 5 and border 2 give offset 283.
        if (css.left!=-123456) {
	    b.ox+=left;
	}
	else if (css.right!=-123456) {
            b.ox+=containingBox.width-right-(b.width+b.css.padding_right+b.css.border_right_width);
        }
            
	// Top wins over bottom. Container height 300, bottom 20, box height 80 give offset 200; with
	// neither, addY follows the sibling.
	b.oy=containingBox.oy;
        if (css.top!=-123456) {
	    b.oy+=top;
	}
        else if (css.bottom!=-123456) {
	    b.oy+=containingBox.height-bottom-b.height;
	}
	else b.oy+=addY;		

        // validate width and height
        if(height >= 0) {
            // A taller box keeps its height; a shorter one is stretched to the computed height.
            if(b.height > height) {
                if(top == -123456) {
                    b.oy -= (b.height - height);
                }
            } else {
                b.height = height;
            }
        }


        // Update maxWidth && maxHeight
        if ((b.ox+b.width)>list.maxWidth)
            list.maxWidth=(b.ox+b.width);

        // The list keeps the farthest right and bottom edge of its positioned boxes and only grows
        // here, so list must be set beforehand.
        if ((b.oy+b.height)>list.maxHeight)
            list.maxHeight=(b.oy+b.height);
    }

    /**
     * Disposes this box and its child boxes.
     */
    void dispose() {
        // Each child disposes its own subtree before the list is emptied.
        super.dispose();
	firstBlock=null;
        
        for (int i=0; i<children.size(); ++i){
            PositionedBox child=(PositionedBox)children.elementAt(i);
            child.dispose();
        }
	children.removeAllElements();
    }


    /**
     * This is called when trying to figure out which (if any) child box the mouse is on
     */
    CSSBox getBoxAt(int mouse_x, int mouse_y, Point absolute_coordinates) {
        CSSBox b;
        // Floats collected in layout are hit before the block's own content.
        b = floatPainter.getBoxAt(mouse_x, mouse_y, absolute_coordinates);
        if(b == null) {
            b = super.getBoxAt(mouse_x, mouse_y, absolute_coordinates);
        }
        return b;
    }

    /**
     * Lays out the content of this box and collects its floating boxes.
     */
    void layout(int parentContentWidth,int parentContentHeight) {

        // Floats from the previous layout are dropped first, so they are not kept twice.
        floatPainter.clear();

	// For the parentBox of a float box fill the float manager
        FloatManager m=new FloatManager(0,parentContentWidth);
	super.layout(parentContentWidth,parentContentHeight,m);
        // Height grows by what skipTill returns for the full content width.
        height+=m.skipTill(parentContentWidth);

        // Use the floatPainter to keep floating boxes
        CSSBox b=m.getFirstFloater();
        if (b!=null) {
            floatPainter.add(b);
        }
    }

    /**
     * The same as in BlockBox but also paints boxes from FloatManager
     */
    public void paint(Graphics g) {
	// Floats are painted after the block content, those with negative z_index before those with
	// positive.
	super.paint(g);
        floatPainter.paintNegativeZ_Indices(g);
        floatPainter.paintPositiveZ_Indices(g);
    }
}
