/*
 * Wraps scrolled content in an internal BlockBox: ordinary children go into that block, while an
 * ObjectBox child is added to the ScrollBox itself and supplies the Panel that paint() asks to
 * repaint. layoutScrollable lays out the inner block and paintScrollable draws it, and the offsets
 * from setScrollPosition are added to mouse points in getBoxAt so hit tests land on scrolled
 * content.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;

public class ScrollBox extends BlockBox {

    // Scrolls contents of this block
    //
    private BlockBox block;

    private FloatPainter floatPainter = new FloatPainter();

    // Current scroll positions of this box.
    //
    private int scrollX, scrollY;
	
    ScrollBox(DElement anElem, CSSAttribs css, CSSLayout cssLayout, byte creationType) {
	super(anElem,css,cssLayout,creationType);

	// Create internal block box
	CSSAttribs attribs=new CSSAttribs(cssLayout.sdata,css);
	attribs.display=41;
	attribs.stealBackgroundFrom(css);
	block=new BlockBox(anElem,attribs,cssLayout,creationType);
        block.setParentBox(this);
        if(attribs.background_image!=null)
            block.loadBackgroundImage(cssLayout.doc);
    }

    /**
     * Dispose this
     */
    void dispose() {
	block.dispose();
	block=null;
	super.dispose();
    }

    CSSBox addChild(CSSBox child) {
        if (child instanceof ObjectBox) {
            super.addChild(child);
        } else {
            // addChild may return a different box than the one it was called on, so block is
            // reassigned to keep pointing at the current inner block.
            block=(BlockBox)block.addChild(child);
        }
	return this;
    }


    CSSBox getBoxAt(int mouse_x, int mouse_y, Point absolute_coordinates) {
        // The point is shifted by the scroll offsets into the inner block's coordinates; a miss,
        // or a hit on the bare block, is reported as this box.
        CSSBox b = block.getBoxAt(mouse_x + scrollX, mouse_y +  scrollY, absolute_coordinates);
        if((b == null) || (b == block)) {
            b = this;
        }
        return b;
    }

    // Sets the scroll position of the contained block
    //
    public void setScrollPosition(int newX, int newY) {
        scrollX=newX;
        scrollY=newY;
    }

    public int getScrollX() {
        return scrollX;
    }
    public int getScrollY() {
        return scrollY;
    }

    /**
     * Left empty so this box adds no offset to absolute positions.
     */
    void findAbsolutePosition_int(Point p) {
	// This box adds nothing to the absolute position
    }

    /**
     * Calculate min and max widths
     */
    void calcMinMaxWidths() {
	block.calcMinMaxWidths();
	minWidth=block.minWidth;
	maxWidth=block.maxWidth;
    }

    public void paint(Graphics g) {

        ObjectBox objBox = getObjectBox();
        if(objBox == null) {
            return;
        }
        ObjectPainter objPainter = objBox.getObjectPainter();
        // The ScrollBox draws nothing itself; it only asks the object's Panel to repaint.
        if(objPainter == null || !(objPainter instanceof Panel) ) {
            return;
        }
        Panel scrollerPanel = (Panel)objPainter;
	scrollerPanel.repaint();
    }


	public int getScrollableWidth() {
        return block.width;
    }

	public int getScrollableHeight() {
        return block.height;
    }

	public int getHeight() {
        return height;
    }

	public int getWidth() {
        return width;
    }

	public void layoutScrollable(int parentContentWidth, int parentContentHeight) {

        floatPainter.clear();

        // Pick at least the minimum size
        int w = parentContentWidth;
        // Example: with parentContentWidth 300 and block.minWidth 450, the block is laid out 450
        // wide, wider than the view, so it can scroll sideways.
        if(w < block.minWidth) {
            w = block.minWidth;
        }

        // Layout the contained block and add the height of the floats
        FloatManager m2 = new FloatManager(0, w);
        block.layout(w, parentContentHeight, m2);
        // skipTill adds the height of floats reaching below the block's own content.
        block.height+= m2.skipTill(w);

        CSSBox b=m2.getFirstFloater();
        if (b!=null) {
            floatPainter.add(b);
        }

    }

	public void paintScrollable(Graphics g) {
        block.paint(g);
    }

    public ScrollBox getAncestorScrollBox() {
	// The search starts at the parent, so this box is never returned.
	for(CSSBox b = parentBox; b != null; b = b.parentBox) {
	    if(b instanceof ScrollBox) {
		return ((ScrollBox)b);
	    }
	}
	return null;
    }

	public ObjectBox getObjectBox() {
	CSSBox b = first;
        if((b != null) && (b instanceof ObjectBox)) {
	    return (ObjectBox)b;
        }
        return null;
    }

}
