package ice.pilots.html4;

import ice.util.Defs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
  * Base class of the boxes used for CSS layout and painting.
  */
abstract class CSSBox implements ImageObserver, HighlightListener {

    // ----- Types of boxes: they are treated differently during layout -------
    // Inline means "Elements that are allowed in a line box"
    // Block means "Elements that must break flow"
    // FloatPH means "Float placeholder"
    static final int BOX_INLINE		= 0;
    static final int BOX_BLOCK		= 1;
    static final int BOX_FLOAT_PLACEHOLDER	= 2;
    static final int BOX_DEFAULT	= 3;

    protected static int idCounter = 0;
    protected int boxId;

    protected CSSLayout cssLayout;
    protected CSSBox parentBox;
    protected CSSBox next;
    protected DElement element;

    static int debugFlag = 0;
    private static final int tileOptMaxSize = 64;
    private static int tileOptThreshold = Defs.intProperty("ice.pilots.html4.tileOptThreshold", 32);
    static {
        if (tileOptThreshold<0)
        	tileOptThreshold = 0;
        else if (tileOptThreshold>32)
        	tileOptThreshold = 32;
    }

    /** 
      * Whether to tile small background images through a PixelGrabber and a
      * MemoryImageSource (true) or by drawing them into an off-screen image.
      */
    private static boolean useTransparentTiling = true;

    /** If true, paint backgrounds in the mode used for iText printing:
        in print mode repeated background images are only drawn where they
        intersect the imageable print area.
     */
    private static boolean useITextBackgrounds = Defs.
        booleanProperty("ice.pilots.html4.printBackgrounds.iTextMode", false);
    
    /** Do the z order test ie which elements have z-indices etc.
     */
    protected static boolean doCompleteZIndexTest =
    	Defs.booleanProperty("ice.pilots.html4.doZIndexTest", false);

    static Point cachedPoint = new Point();


    /** The level definitions for boxes to be placed in the root nodes.
     */
    public static final int STATIC_LEVEL = 0;
    public static final int ABSOLUTE_LEVEL = 1;
    public static final int RELATIVE_LEVEL = 2;
    public static final int FIXED_LEVEL = 3;


    /** Greater than zero while dynamic styles apply to this box.
      */
    byte dynamic = 0;

    CSSAttribs css;

    /** Number of breaks at this node.
      * Basically, this counts the number of lines this element prints
      * without counting sub-element lines - if any.
      * It also counts the number of paragraph breaks
      * and list items it contains but not sub-elements lines or breaks.
      */
    int numBreaks;

    /** This element's actual width if it were laid out without
      * any line breaks and no sub-element line breaks.
      * It is the sum of the whitespace and border padding, string
      * sizes in pixels, image widths, and form input element widths.
      * This value works best if you take the max of all children and add it
      * to your other explicit numbers such as border-padding.
      * @see #numBreaks
      */
    int totalWidth;

    /**
      * Offset in pixels of this element in its
      * current parent CSSBox coordinates.
      */
    int ox, oy;

    /**
      * Current width and height of this element.
      * This is typically set in the
      * layout phase and referenced in the presentation phase.
      * It also includes enclosing margin and padding.
      */
    int width, height;

    /**
      * Minimum width of this element
      * to avoid breaking words.  This ensures that we
      * do not break a word into individual letters.  Note that
      * this case could happen with long URLs and if max-width ==
      * 0 (minWidth == totalWidth).
      */

    int minWidth;

    int maxWidth;

    /**
      * The offset to the text in a panel, spanning several lines,
      * to the point at which this CSSBox starts its
      * printing.
      */
    protected int _startingCharOffset;


    /**
      * The offset to the text in a panel, spanning several lines,
      * to the point at which this CSSBox starts its
      * printing.
      */
    protected int _startingWordOffset;


    /**
      * The offset to the text in a panel, spanning several lines,
      * to the point at which this CSSBox starts its
      * printing.
      */
    protected int _startingSentenceOffset;


    protected CSSBox(DElement e, CSSAttribs css, CSSLayout cssLayout) {
    	this.element = e;
        this.css = css;
        this.cssLayout = cssLayout;
        // Ids are shared across all boxes and start at 1.
        boxId = ++idCounter;
    }

    protected CSSBox(CSSLayout cssLayout) {
        this(null, null, cssLayout);
    }

    /** Call this to free probably-cyclic references before you drop
      * this node out of the document.  This version frees
      * the references to the parent box, the layout and the next box.
      */
    void dispose() {
        parentBox = null;
        cssLayout = null;
        next = null;
    }

    /**
      * Sets the visibility bit of this box's style, and of its dynamic
      * styles, where bit 0x20 of the style allows it.
      * Returns false if this box's own style doesn't allow it.
      */
    protected final boolean setVisibility(short visibility) {
        // Dynamic styles are updated even when this box's own style refuses the change.
        if (dynamic > 0) {
            CSSAttribs[] atrs = (CSSAttribs[])cssLayout.dynamicStyles.get(getDomNode());
            if (atrs != null) {
                for (int i=0; i<atrs.length; i++) {
                    CSSAttribs c = atrs[i];
                    // Bit 0x20 allows the change and bit 0 holds the visibility; only the low bit
                    // of the argument is used.
                    if (c != null && (c.misc & 0x20) != 0) {
                        c.misc &= ~1;
                        c.misc |= (visibility & 1);
                    }
                }
            }
        }
        if ((css.misc & 0x20) == 0)
            return false;
        css.misc &= ~1;
        css.misc |= (visibility & 1);
        return true;
    }

    public CSSAttribs getCSSAttribs(){
    	return this.css;
    }
    
    void propagateVisibility(short visibility, boolean self)
    {
        if (self) {
            setVisibility(visibility);
        }
    }

    void notifyChildrenGenerated() {}

    CSSBox getLast() { return null; }

    void setParentBox(CSSBox parentBox) {
        this.parentBox = parentBox;
    }
 
    final CSSBox getParentBox(){
    	return parentBox;
    }

    CSSBox getFirstChild() { return null; }

    public void highlightArea(int startPosition, int endPosition){}

    public void clearHighlights() {}

    int getType() { return BOX_DEFAULT; }

    /**
      * Clears the cached minimum width of this box and of all its
      * ancestors.
     */
    void invalidate() {
        // Ancestors' minimum widths depend on this box, so every one up to the root is reset.
        for (CSSBox box=this; box!=null; box=box.parentBox) {
            box.minWidth = 0;
        }
    }

    /**
      * For mouse events: returns the CSSBox in this hierarchy
      * at the given point and stores the coordinates relative
      * to that box in rv.
      */
    CSSBox getBoxAt(int x, int y, Point rv) {
        // A plain box has no children to search, so the point is already in its own coordinates.
        rv.x = x; rv.y = y;
        return this;
    }

    /**
      * Passes the dynamic style request up to the parent box.
     */
    void applyDynamicStyle(int eventId) {
        CSSBox pb = parentBox;
        if (pb != null)
            pb.applyDynamicStyle(eventId);
    }

    void findAbsolutePosition(Point p) {
        // Adds offsets up the parent chain. p must start in this box's coordinates and ends in the
        // root box's coordinates.
        p.x += ox;
        p.y += oy;
        if (parentBox != null) {
            parentBox.findAbsolutePosition(p);
        }
    }

    /**
      * This is for Absolute positionings
      */
    protected void findAbsPos(Point p) {
        findAbsolutePosition(p);
    }

    void findAbsolutePosition_int(Point p) {
        findAbsolutePosition(p);
    }

    void findBoundingBox(Rectangle r) {}

    DNode getDomNode() { return null; }

    int calcBreaks() { return 0; }

    int getBreaks(int[] breaks, int idx) { return 0; }

    long getChunkDescentAscent(int x, int w, LineBox aLineMetrics) { return 0; }

    void paintChunk(Graphics g, int x, int w, LineBox aLineMetrics, int aBoxId) {}

    int getCount(int aType, Point p) { return 0; }

    String getText(int aType, int aIndex, AccessPosition aCarat) {return null;}

    /**
      * Finds a child box by index; this box has none.
      */
    CSSBox findChildByIndex_r(int aType, int aIndex, Point aPoint) {
        return null;
    }

    /**
      * Returns the starting character offset of this box, or -1 if
      * it has none.
      */
    int getStartingCharacterOffset() {
        return -1;
    }

    void calcMinMaxWidths() {}

    /**
      * Performs the 'reflow': fills in the position/dimension attributes of children.
      */
    void layout(int parentContentWidth, int parentContentHeight, FloatManager m) {}

    void paint(Graphics g) {}

    CSSBox addChild(CSSBox b) { return this; }

    void reqReflow() {
        cssLayout.refresh();
    }

    void reqRepaint() {
    	if (cssLayout != null && cssLayout.docPane != null) {
	        cssLayout.docPane.reqRepaint();
    	}
    }

    @Override
    public String toString() {
        DNode n = getDomNode();
        String s = "NoNode";
        if (n != null) {
            s = n.toString();
        }
        return super.toString()+"["+s+"]";
    }

    /**
     * Paints the background (color and/or image) of the box.
     * <ul> <li> The <b>background-color</b> property is present - that color is used.
     * <li> The background color is not present, but the box is the <b>CSSLayout's topbox</b> -
     * then take the background color of the box's first child if there is one; if not,
     * use <b>white color</b>.
     * </ul>
     * 
     * @param g the Graphics context to paint with
     * @param clip_r the rectangle of the viewport
     * @param aX the x coordinate of the box
     * @param aY the y coordinate of the box
     * @param aW the width of the box
     * @param aH the height of the box
     * @param vadjust the vertical scroll quantity
     */
    protected void paintBackground(Graphics g, Rectangle clip_r, int aX, int aY, int aW, int aH, int vadjust) {
    	// get the background color and image of the box
        Color backColor = css.background_color;
        Image backImage = null;
        if (css.background_image instanceof Image) {
            backImage = (Image)css.background_image;
        }

        // create the white color background for the page
        if (cssLayout.topBox == this && backColor == null) {
            // On the top box without its own color, the first child's background image and color
            // move up to the top box and are cleared on the child, so they aren't painted twice.
            // The result is stored in css.background_color, so this runs only on the first such
            // paint.
            CSSBox firstChild = getFirstChild();
            if (firstChild != null) {
                // get the background image
                if (backImage == null) {
                    Object o = firstChild.css.background_image;
                    if (o instanceof Image) {
                        backImage = (Image)o;
                        firstChild.css.background_image = null;
                        css.background_params = firstChild.css.background_params;
                        // The top box becomes the image's observer, so its imageUpdate sees this
                        // image as its own background.
                        ThePilot.prepareImage(backImage, this);
                        css.background_image = backImage;
                    }
                }
                // the background color of topbox is the background color of the first child
                backColor = firstChild.css.background_color;
                firstChild.css.background_color = null;
            }
            // there is no background color -> create a white background
            if (backColor == null) {
                backColor = Color.white;
            }
            css.background_color = backColor;
        }
        // do not paint anything
        if (backImage == null && backColor == null) {
            return;
        }
        
        // The full box size is kept for placing the image; the clipped aX, aY, aW and aH only
        // limit what gets filled.
        int boxWidth = aW;
        int boxHeight = aH;

        // paint a portion of the box based on the clip_r
        int x_clip_shift = clip_r.x - aX;
        // Narrows the filled area to the clip. For a box at x 100, 300 wide: a clip from 150, 100
        // wide gives x 150 and width 100; a clip from 50, 200 wide gives width 150, ending at 250.
        if (x_clip_shift > 0) {
            aW -= x_clip_shift;
            aX = clip_r.x;
            if (clip_r.width < aW) {
                aW = clip_r.width;
            }
        } else if (clip_r.width + x_clip_shift < aW) {
            aW = clip_r.width+x_clip_shift;
        }

        int y_clip_shift = clip_r.y - aY;
        if (y_clip_shift > 0) {
            aH -= y_clip_shift;
            aY = clip_r.y;
            if (clip_r.height < aH) {
                aH = clip_r.height;
            }
        } else if (clip_r.height + y_clip_shift < aH) {
            aH = clip_r.height+y_clip_shift;
        }

        // The box lies wholly outside the clip.
        if (aW <= 0 || aH <= 0) {
            return;
        }

        // paint the background color
        if (backColor != null) {
            g.setColor(backColor);
            if (useITextBackgrounds) {
                // In iText print mode the fill starts one pixel up and to the left of the box.
                g.fillRect(aX-1, aY-1, aW, aH);
            }else {
                g.fillRect(aX, aY, aW, aH);
            }
        }
        
        // paint the background image over the background color
        if (backImage != null) {
            paintBackgroundImage(g, backImage, boxWidth, boxHeight, aX, aY, aW, aH, vadjust);
        }
    }

    /**
     * Paint the background image of the box.
     * 
     * @param g the Graphics object to paint to
     * @param img the image to paint
     * @param boxWidth the width of the underlying box
     * @param boxHeight the height of the underlying box
     * @param x the x coordinate where to paint
     * @param y the y coordinate where to paint
     * @param w the width of the painting space
     * @param h the height of the painting space
     * @param vadjust vertical scroll quantity
     */
    private void paintBackgroundImage(Graphics g, Image img, int boxWidth, int boxHeight, int x, int y, int w, int h, int vadjust) {
    	// intialize the original image width and height
        int orig_iw = img.getWidth(this);
        int orig_ih = img.getHeight(this);
        
        // do not paint an image with width or height less than 1
        if (orig_iw < 1 || orig_ih < 1) {
            return;
        }

        // initialize booleans for repetition in both x and y direction
        boolean repeat_x = 0 == (css.background_params & 1);
        boolean repeat_y = 0 == (css.background_params & 2);

        // skip small images, other than one-pixel ones, without any background
        // parameters; they are painted once pretiled, which sets the tiled parameter
        if (!(orig_iw >= tileOptThreshold && orig_ih >= tileOptThreshold)
            && !(orig_iw == 1 && orig_ih == 1)
            && css.background_params == 0) 
        {
            // Once pretileImage has swapped in a tiled copy, bit 8 is set and this check passes.
            // With tileOptThreshold 0, nothing is skipped.
            return;
        }

        // an image which is only one pixel wide and one pixel high
        // and has to be repeated in both x and y direction is drawn
        // stretched over the painting space
        if (orig_iw==1 && orig_ih==1 && repeat_x && repeat_y) {
            g.drawImage(img, x, y, x+w, y+h, 0, 0, 1, 1, this);
            return;
        }

        // calculate the optimal image width and height based on the zoom factor
        int iw = orig_iw;
        int ih = orig_ih;
        int zoom = cssLayout.getLayoutZoom();
        // Zoom is fixed point, with 256 meaning 100%: at zoom 384 a 20 pixel image is drawn 30
        // wide, and at 256 it is drawn unscaled. Sizes are kept at least 1 so the tiling loops
        // always advance.
        iw = (iw * zoom) >> 8;
        ih = (ih * zoom) >> 8;
        if (iw == 0) iw = 1;
        if (ih == 0) ih = 1;
        
        // initialize the width and height for calculation
        // for the image painting
        int widthForCalcs = boxWidth;
        int heightForCalcs = boxHeight;
        // if background-attachment is fixed, the position is calculated
        // relative to the document pane
        if ((css.background_params & 4) != 0 & cssLayout.docPane != null) {
			widthForCalcs = cssLayout.docPane.getPaneWidth();
			heightForCalcs = cssLayout.docPane.getPaneHeight();
        }

        // initialize the x and y coordinates for image placement
        int topLeftX = 0;
        int topLeftY = 0;

        // if a position parameter exists:
        // pos_x_left, pos_x_right, pos_x, pos_y_top, pos_y_bottom or pos_y
        // else: position_x and position_y
        if ((css.background_params & 0x1f0) > 0) {
            // Keyword positions start centered, and the set bits then pin an edge. With width 400
            // and iw 100, centering gives 150, bit 0x100 gives 0 and bit 0x10 gives 300.
            topLeftX = widthForCalcs/2-iw/2;
            topLeftY = heightForCalcs/2-ih/2;
            if ((css.background_params & 0x100) > 0) {
                topLeftX = 0;
            }
            if ((css.background_params & 0x10) > 0) {
                topLeftX = widthForCalcs - iw;
            }
            if ((css.background_params & 0x40) > 0) {
                topLeftY = 0;
            }
            if ((css.background_params & 0x80) > 0) {
                topLeftY = heightForCalcs - ih;
            }
        }
        else {
            if ((css.background_params & 0x200) > 0) {
                if ((css.percentage_flag & 1) > 0) {
                    // A percentage lines up the same relative point of image and area:
                    // (400-100)*25/100 = 75.
                    topLeftX = (widthForCalcs - iw) * css.background_position_x / 100;
                }
                else {
                    topLeftX = css.background_position_x;
                }
            }
            if ((css.background_params & 0x400) > 0) {
                if ((css.percentage_flag & 2) > 0) {
                    topLeftY = (heightForCalcs - ih) * css.background_position_y / 100;
                }
                else {
                    topLeftY = css.background_position_y;
                }
            }
        }
        
        // create a rectangle for the printed output area which is the
        // imageable area on paper
        Rectangle paintingRect = null;
        if (!cssLayout.inPrintMode) {
            // create a rectangle for the displayed output area
    	    // If the given CSSLayout is not in the print mode, allocate a
            // rectangle of the viewable size dimensions!
            paintingRect = new Rectangle(cssLayout.docPane.getScrollX(),
    	                                     cssLayout.docPane.getScrollY(),
    	                                     cssLayout.docPane.getPaneWidth(),
    	                                     cssLayout.docPane.getPaneHeight());
        }
        else {
    	    // If the given CSSLayout is in the print mode, allocate a
            // rectangle of the imageable dimensions!
    	    paintingRect = cssLayout.imageablePrintArea;
        }

        // initialize the variables that specify the size to which
        // the background will be painted
        // widthToPaint and heightToPaint determine how long painting is
        // to continue in the x and y direction
        int widthToPaint = 0;
        int heightToPaint = 0;
        
        if ((css.background_params & 4) != 0) {
            // fixed background: shift the origin by the scroll position
            // and the absolute position of this box
            int scrollX = 0;
            int scrollY = 0;
            if (cssLayout != null && cssLayout.docPane != null) {
                scrollX = cssLayout.docPane.getScrollX();
                scrollY = cssLayout.docPane.getScrollY();
            }
            
            // cachedPoint is a static shared by all boxes. It ends up as this box's absolute
            // position minus the scroll offset and vadjust. Subtracting it keeps the image still
            // relative to the pane while the box scrolls.
            cachedPoint.x = -scrollX;
            cachedPoint.y = -scrollY-vadjust;
            findAbsolutePosition(cachedPoint);
            
            topLeftX -= cachedPoint.x;
            topLeftY -= cachedPoint.y;

            // A fixed background is tiled over the whole document rather than just the box.
            if (cssLayout.docPane != null) {
	            // painting area is the document
                widthToPaint = cssLayout.docPane.getDocWidth();
                heightToPaint = cssLayout.docPane.getDocHeight();
            }
            else if (cssLayout.docPane == null && cssLayout.inPrintMode) {
                widthToPaint = cssLayout.imageablePrintArea.width;
                heightToPaint = cssLayout.imageablePrintArea.height;
            }
        }
        else {
            // the painting area for the background image is the box
            widthToPaint = boxWidth;
            heightToPaint = boxHeight;
        }
        
        // if the background image is repeated, start tiling one image
        // before the first position that is aligned with the image origin
        int tilingY = topLeftY;
        int tilingX = topLeftX;
        
        if (repeat_x) {
			// Tiling starts at or before 0, on the grid of the image origin, so the box edge is
			// always covered. Java's % keeps the sign of the dividend: topLeftX 25 with iw 10
			// gives -5, and topLeftX -25 gives -15.
			tilingX = ( topLeftX % iw ) - iw;
        }
        if (repeat_y) {
			tilingY = ( topLeftY % ih ) - ih;
        }

		// Narrows the clip to the box so tiles that start left of or above it don't paint outside
		// it; g.create intersects the current clip with the box rectangle. Only the bounds of the
		// old clip are restored.
		Shape saveShape = g.getClip().getBounds();
		Graphics clippingBounds = g.create(0, 0, boxWidth, boxHeight);
		
		Rectangle shape = clippingBounds.getClip().getBounds();
		clippingBounds.dispose();
		g.setClip(shape);
        
        // vertical tiling
	    while (tilingY < heightToPaint) {
	        // horizontal tiling
		    int tx = tilingX;

		    while (tx < widthToPaint) {
                if (useITextBackgrounds && (repeat_x || repeat_y)
                    && cssLayout.inPrintMode) 
                {
                    // If we need to repeat the image in some way and we want
                    // pretty background images in a printed document, we
                    // only print the portions of the background image that
                    // intersect the printed area.
                    Rectangle imgRect = new Rectangle(tx, tilingY, iw, ih);
                    // When printing with iText backgrounds, only tiles that touch the imageable
                    // area are drawn.
                    if (imgRect.intersects(paintingRect)) {
                        if (zoom != 256) {
                            g.drawImage(img, tx, tilingY, iw, ih, this);
                        }else {
                            g.drawImage(img, tx, tilingY, this);
                        }
                    }
                }else {
                    if (zoom != 256) {
                        g.drawImage(img, tx, tilingY, iw, ih, this);
                    }else {
                        g.drawImage(img, tx, tilingY, this);
                    }
                }
			    tx += iw;
			    if (!repeat_x) {
				    break; // don't do horizontal tiling
                }
		    }
		    tilingY += ih;
		    if (!repeat_y) {
				break; // don't do vertical tiling
            }
	    }
		g.setClip(saveShape);
	}

    /**
     * Load the background image of the box.
     * 
     * @param doc the document from which to get the image data
     */
    void loadBackgroundImage(DDocument doc) {
        String loc = css.background_image_url;

		String url = doc.resolveUrl(loc);
        Image img = doc.getPilot().objectPool.loadImage(url);
        css.background_image = img;

        if (img != null) {
            // A true result from prepareImage means the image is already complete and further
            // callbacks may not come, so the update is handled here with ALLBITS.
            boolean flag = ThePilot.prepareImage(img, this);
            
            // if the image is already prepared, handle it at once
            if (flag == true) {
                imageUpdate(img, ImageObserver.ALLBITS, 0, 0, -1, -1);
            }
        }
    }

    /**
     * Update the image observers after each update to the image.
     * 
     * @param img the image which was change
     * @param info the information about the update
     * @param x the x coordinate of the changed region
     * @param y the y coordinate of the changed region
     * @param w the width of the changed region
     * @param h the height of the changed region
     */
    public boolean imageUpdate(Image img, int info, int x, int y, int w, int h) {
        // After dispose, or without a pane outside print mode, updates stop.
        if (cssLayout == null) return false;
        if (cssLayout.docPane == null && !cssLayout.inPrintMode) return false;

        // An error, or a background that has since been replaced (for example by a pretiled copy),
        // stops updates for this image.
        if ((info & (ABORT | ERROR)) != 0 || css.background_image != img) {
            if (css != null) {
                css.background_image = null;
                reqRepaint();
            }
            return false;
        }

        boolean all = (info & ALLBITS) != 0;
        boolean frame = (info & FRAMEBITS) != 0;
        // Partial data: keep observing, but don't repaint yet.
        if (!all && !frame) {
            return true;
        }

        boolean pretiled = false;
        if (css != null) {
            pretiled = pretileImage(img, css.background_image_url);
        }

        if (!pretiled) {
            reqRepaint();
        }

        // Returning true keeps frames of an animated background coming only while animation is on
        // and the image hasn't been swapped for a tiled copy.
        if (frame && cssLayout.doImageAnimation && !pretiled && css.background_image != null) {
            return true;
        }
        return false;
    }

    /**
     * Prepare the background image for tiling.
     * 
     * @param img the image to be tiled
     * @param URL the URL of the image
     */
    private boolean pretileImage(Image img, String URL) {
        int iw = img.getWidth(null);
        int ih = img.getHeight(null);
        if (iw <= 0 || ih <= 0) {
            return false;
        }
        // A 1x1 image is painted stretched instead. Images with both sides at least
        // tileOptThreshold are tiled at paint time.
        if (!(iw == 1 && ih == 1)) {
            if (iw < tileOptThreshold || ih < tileOptThreshold) {
                final int countx;
                if (iw < tileOptMaxSize &&
                        (css.background_params & 1)==0) {
                    // Ceiling of 64/iw, so the tiled copy is at least tileOptMaxSize wide: iw 10
                    // gives 7 copies, 70 pixels. This is done only when the image repeats in x
                    // (bit 1 clear); the same holds for y with bit 2.
                    countx = (tileOptMaxSize + iw - 1) / iw;
                } else {
                    countx = 1;
                }

                final int county;
                if (ih < tileOptMaxSize &&
                        (css.background_params & 2)==0) {
                    county = (tileOptMaxSize + ih - 1) / ih;
                } else {
                    county = 1;
                }
                
                if (countx != 1 || county != 1) {
                    Image tiledImage = null;
                    // The cache key carries both repeat counts, so one URL tiled two ways gets two
                    // entries.
                    String temp = null;
                    //
                    // create a temporary image name to store and load the
                    // tiled image
                    //
                    temp = URL+"_"+countx+"_"+county;
                    // use the standard image cache for the tiled images
                    tiledImage = this.cssLayout.doc.getPilot().objectPool.getTiledImage(temp);
                    final String hashkey = temp;
                    if (tiledImage!=null) {
                        css.background_image = tiledImage;
                        css.background_params |= 8;
                    }else {
                        if (useTransparentTiling) {
                            // Grabbing runs asynchronously. Both the abort and the completion
                            // paths end in transparentTilingImpl, which either swaps in the tiled
                            // image or drops the background, and then requests a repaint.
                            PixelGrabber pg = new PixelGrabber(img, 0, 0, iw, ih, false) {
                                @Override
                                public void abortGrabbing() {
                                    super.abortGrabbing();
                                    transparentTilingImpl(null, null, iw, ih, countx, county);
                                }
                            
                                @Override
                                public void imageComplete(int status) {
                                    super.imageComplete(status);
                                    if (status==IMAGEERROR || status==IMAGEABORTED) {
                                        transparentTilingImpl(null, null, iw, ih, countx, county);
                                    }else {
                                        transparentTilingImpl(getPixels(), getColorModel(),
                                                              iw, ih, countx, county);
                                    }
                                    // Tiled images made while printing are not added to the cache.
                                    if (cssLayout != null && !cssLayout.inPrintMode) {
                                        cssLayout.doc.getPilot().objectPool.
                                        addTiledImageToCache(hashkey, (Image)css.background_image);
                                    }
                                }
                            };
                            pg.startGrabbing();
                            // Returns true at once, so imageUpdate doesn't repaint with the
                            // untiled image. The repaint comes when tiling finishes.
                            return true;
                        }else {
                            int tw = countx*iw;
                            int th = county*ih;
                            
                            // The off-screen image comes from docPane, so this path needs a pane.
                            Image tiled = cssLayout.docPane.createImage(tw, th);
                            Graphics g = tiled.getGraphics();
                            
                            try {
                                for (int y=0;y<county;y++) {
                                    for (int x=0;x<countx;x++) {
                                        g.drawImage(img, x*iw,y*ih,null);
                                    }
                                }
                            } finally {
                                g.dispose();
                            }
                            
                            //
                            // set the background parameter to 'tiled'
                            //
                            css.background_params |= 8;
                            // set the image to the new tiled image
                            css.background_image = tiled;
                        }
                    }
                    reqRepaint();
                    return true;
                }
            }
        }
        return false;
    }

    void transparentTilingImpl(Object pixels, ColorModel cm,
                               int iw, int ih, int countx, int county) {
        if (pixels != null && cm != null) {
            int tiledWidth = iw*countx;
            int tiledHeight = ih*county;

            int tiledSize = tiledWidth*tiledHeight;
            Object tiledPixels;
            // Keeps the array type of the grabbed pixels, because the MemoryImageSource below is
            // built from the same type with the same color model.
            if (pixels instanceof byte[])
                tiledPixels = new byte[tiledSize];
            else
                tiledPixels = new int[tiledSize];
        
            // Builds the first band. Each source row is copied to the start of its wider row and
            // then repeated countx times across it. With iw 10 and countx 7, each row becomes 70
            // pixels.
            for (int i=0; i!=ih; ++i) {
                System.arraycopy(pixels, i*iw, tiledPixels, i*tiledWidth, iw);
                tileBlock(tiledPixels, i*tiledWidth, iw, countx);
            }
            // Repeats the whole band of ih rows county times downwards, which fills all
            // tiledHeight rows.
            tileBlock(tiledPixels, 0, ih*tiledWidth, county);
        
            MemoryImageSource mis;
            if (pixels instanceof byte[]) {
                mis = new MemoryImageSource(tiledWidth, tiledHeight, cm,
                                            (byte[])tiledPixels, 0, tiledWidth);
            }else {
                mis = new MemoryImageSource(tiledWidth, tiledHeight, cm, (int[])tiledPixels, 0,
                                            tiledWidth);
            }

            Image tiled = Toolkit.getDefaultToolkit().createImage(mis);
            // Bit 8 marks the background as pretiled. With it set, paintBackgroundImage no longer
            // skips the image as a small one.
            css.background_params |= 8;
            css.background_image = tiled;
        } else {
            // A failed or aborted grab drops the background image rather than painting the untiled
            // one.
            css.background_image = null;
        }
        reqRepaint();
    }

    //
    // Logarithmic tiling.
    //
    private static void tileBlock(Object array, int offset, int width, int count) {
        // Copies the first block onto itself in doubling steps, so count copies take only about
        // log2(count) arraycopy calls. The block at offset must already hold the data, and copies
        // go to its right. For count 5, one block becomes 2, then 4, and the last call adds the
        // remaining 1. Each copy starts where the filled part ends, so source and destination
        // never overlap.
        int n=1;
        while (n*2 <= count) {
            System.arraycopy(array, offset, array, offset+n*width, n*width);
            n *= 2;
        }
        // Remainder copy: count-n is always below n, so the source lies inside the filled part.
        // With count 1 this copies nothing.
        System.arraycopy(array, offset, array, offset+n*width, (count-n)*width);
    }

    protected void paintBorders(Graphics g, Rectangle r,
                                int x, int y, int w, int h,
                                boolean isTop, boolean isBottom, boolean isLeft, boolean isRight)
    {
        // border color
        Color c;
        CSSBox box;

        // draw top border
        if (isTop && y+css.border_top_width > r.y && y < r.y+r.height) {
            // The top border is drawn only when its rows overlap the clip vertically.
            c = css.border_top_color;
            // For styles 154 and 155 without a color, the nearest background color up the ancestor
            // chain is used; otherwise the text color is used.
            if (c == null
                && (css.border_top_style == 154
                    || css.border_top_style == 155))
            {
                box = this;
                while (box != null && c == null) {
                    c = box.css.background_color;
                    box = box.parentBox;
                }
            }
            if (c == null) {
                c = css.color;
            }
            // The resolved color is stored, so later paints skip the lookup.
            css.border_top_color = c;
            if (c != CSSAttribs.COLOR_TRANSPARENT) {
                // Styles 148 and 149 go to CSSUtil.drawStyledLine. All other styles are drawn
                // solid, one line per pixel of width.
                if (css.border_top_style != 148
                           && css.border_top_style != 149)
                {
                    // Opposite sides get opposite shading: style 154 darkens top and left and
                    // brightens bottom and right, and 155 does the reverse.
                    if (css.border_top_style == 154) {
                        c = makeDark(c);
                    } else if (css.border_top_style == 155) {
                        c = makeBright(c);
                    }
                    g.setColor(c);
                    for (int i=0; i<css.border_top_width; i++) {
                        g.drawLine(x, y+i, x+w-1, y+i);
                    }
                } else {
                    g.setColor(c);
                    CSSUtil.drawStyledLine(g, x, y, x+w-1, y, css.border_top_style, css.border_top_width);
                }
            }
        }

        // draw bottom border
        if (isBottom && y+h > r.y && y+h-css.border_bottom_width < r.y+r.height) {
            c = css.border_bottom_color;
            if (c == null
                && (css.border_bottom_style == 154
                    || css.border_bottom_style == 155))
            {
                box = this;
                while (box != null && c == null) {
                    c = box.css.background_color;
                    box = box.parentBox;
                }
            }
            if (c == null) {
                c = css.color;
            }
            css.border_bottom_color = c;
            if (c != CSSAttribs.COLOR_TRANSPARENT) {
                if (css.border_bottom_style != 148
                           && css.border_bottom_style != 149)
                {
                    if (css.border_bottom_style == 154) {
                        c = makeBright(c);
                    } else if (css.border_bottom_style == 155) {
                        c = makeDark(c);
                    }
                    g.setColor(c);
                    for (int i=css.border_bottom_width; i>0; i--) {
                        g.drawLine(x, y+h-i, x+w-1, y+h-i);
                    }
                } else {
                    g.setColor(c);
                    int yy = y+h-css.border_bottom_width;
                    CSSUtil.drawStyledLine(g, x, yy, x+w-1, yy, css.border_bottom_style, css.border_bottom_width);
                }
            }
        }

        // draw left border
        if (isLeft) {
            c = css.border_left_color;
            if (c == null
                && (css.border_left_style == 154
                    || css.border_left_style == 155))
            {
                box = this;
                while (box != null && c == null) {
                    c = box.css.background_color;
                    box = box.parentBox;
                }
            }
            if (c == null) {
                c = css.color;
            }
            css.border_left_color = c;
            if (c != CSSAttribs.COLOR_TRANSPARENT) {
                if (css.border_left_style != 148
                           && css.border_left_style != 149)
                {
		            if (css.border_left_style == 154) {
                        c = makeDark(c);
                    } else if (css.border_left_style == 155) {
                        c = makeBright(c);
                    }
                    g.setColor(c);
                    int n = css.border_left_width;
                    int y1 = y;
                    int y2 = y+h;
                    // Lines are cut to the clip rectangle widened by the border width, which
                    // leaves room for the slanted ends.
                    if (y1 < r.y-n) {
                        y1 = r.y-n;
                    }
                    if (y2 > r.y+r.height+n) {
                        y2 = r.y+r.height+n;
                    }

                    // shorten each line of the left border step by step
                    // so that the left border slides into the top and
                    // bottom borders
                    int v1 = 0, v2 = 0;
                    int dv1 = 0, dv2 = 0;
                    if (isTop) {
                        // Step per column in 16.16 fixed point. With top width 4 and left width 2,
                        // dv1 is 2<<16, so the column at i 1 starts 2 pixels lower and the corner
                        // is mitred.
                        dv1 = (css.border_top_width<<16)/n;
                    }
                    if (isBottom) {
                        dv2 = (css.border_bottom_width<<16)/n;
                    }

		            for (int i=0; i<n; i++) {
                        g.drawLine(x+i, y1+(v1>>16), x+i, y2-(v2>>16)-1);
                        v1 += dv1;
                        v2 += dv2;
                    }
                } else {
                    g.setColor(c);
                    CSSUtil.drawStyledLine(g, x, y, x, y+h-1, css.border_left_style, css.border_left_width);
                }
            }
        }

        // draw right border
        if (isRight) {
            c = css.border_right_color;
            if (c == null
                && (css.border_right_style == 154
                    || css.border_right_style == 155))
            {
                box = this;
                while (box != null && c == null) {
                    c = box.css.background_color;
                    box = box.parentBox;
                }
            }
            if (c == null) {
                c = css.color;
            }
            css.border_right_color = c;
            if (c != CSSAttribs.COLOR_TRANSPARENT) {
                if (css.border_right_style != 148
                           && css.border_right_style != 149)
                {
                    if (css.border_right_style == 154) {
                        c = makeBright(c);
                    } else if (css.border_right_style == 155) {
                        c = makeDark(c);
                    }
                    g.setColor(c);
                    int n = css.border_right_width;
                    int y1 = y;
                    int y2 = y+h;
                    if (y1 < r.y-n) {
                        y1 = r.y-n;
                    }
                    if (y2 > r.y+r.height+n) {
                        y2 = r.y+r.height+n;
                    }

                    // shorten each line of the right border step by step
                    // so that the right border slides into the top and
                    // bottom borders
                    int v1 = 0, v2 = 0;
                    int dv1 = 0, dv2 = 0;
                    if (isTop) {
                        dv1 = (css.border_top_width<<16)/n;
                    }
                    if (isBottom) {
                        dv2 = (css.border_bottom_width<<16)/n;
                    }
		            for (int i=0; i<n; i++) {
                        // The right border is drawn from its outer edge inwards, so its mitre
                        // slopes the other way.
                        g.drawLine(x+w-i-1, y1+(v1>>16), x+w-i-1, y2-(v2>>16)-1);
                        v1 += dv1;
                        v2 += dv2;
                    }
                } else {
                    g.setColor(c);
                    int xx = x+w-css.border_right_width;
                    CSSUtil.drawStyledLine(g, xx, y, xx, y+h-1, css.border_right_style, css.border_right_width);
                }
            }
        }
    }
    
    /**
      * Return a dark version of the given color.
      */
    private final Color makeDark(Color c) {
        // darker() leaves black black, so black maps to gray, and white maps to gray as well.
        if (c.equals(Color.black)) {
            return Color.gray;
        } else if (c.equals(Color.white)) {
            return Color.gray;
        }
        return c.darker();
    }
    
    /**
      * Return a bright version of the given color.
      */
    private final Color makeBright(Color c) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        // Scaling can't brighten black, and white can't go higher, so both map to light gray.
        if (r==0 && g==0 && b==0) {
            return Color.lightGray;
        } else if (r==255 && g==255 && b==255) {
            return Color.lightGray;
        }
        // Scales each component by 3/2 (100 becomes 150) and clamps the result at 255.
        int rr = ((r<<1)+r)>>1;
        int gg = ((g<<1)+g)>>1;
        int bb = ((b<<1)+b)>>1;
        if (rr>255) {
            rr = 255;
        }
        if (gg>255) {
            gg = 255;
        }
        if (bb>255) {
            bb = 255;
        }

        // Nothing changed only when every component is 0 or 255. Zero components are then raised
        // to 128, and yellow gets blue 255: red (255,0,0) becomes (255,128,128).
        if (rr==r && gg==g && bb==b) {
            if (bb==0) {
                bb += 128;
                if (rr==255 && gg==255) {
                    bb += 127;
                }
            }
            if (rr==0) {
                rr += 128;
            }
            if (gg==0) {
                gg += 128;
            }
        }
        return new Color(rr,gg,bb);
    }

    /**
     * Packs three 16-bit values into a long: line height in bits 32-47, descent in 16-31 and
     * ascent in 0-15. Each must fit in -32768..32767, and values outside that range wrap. The
     * unwrap methods sign-extend, so a descent of -3 is stored as 0xFFFD and read back as -3.
     */
    static long wrapDescentAscent(int aDescent, int aAscent, int aLineHeight) {
        long val;
        val = 0xffff & aLineHeight;
        val <<= 16;
        val |= 0xffff & aDescent;
        val <<= 16;
        val |= 0xffff & aAscent;
        return val;
    }

    static int unwrapDescent(long aDawrap) {
        int val = (int)aDawrap;
        val >>= 16;
        val = 0xffff & val;
        // sign-extend the 16 bit value
        val <<= 16;
        val >>= 16;
        return val;
    }

    static int unwrapAscent(long aDawrap) {
        int val = (int)aDawrap;
        val = 0xffff & val;
        // sign-extend the 16 bit value
        val <<= 16;
        val >>= 16;
        return val;
    }

    static int unwrapLineHeight(long aDawrap) {
        int val = (int)(aDawrap>>32);
        val = 0xffff & val;
        // sign-extend the 16 bit value
        val <<= 16;
        val >>= 16;
        return val;
    }
    
    static int getValueOrPercentage(int flagWord, 
        int flag, int value, int control) 
    {
        // -123456 is passed through unchanged and never scaled.
        if (value == -123456) {
            return value;
        }
        if ((flagWord & flag) > 0) {
            // Percentage of control, truncated: 50 of 300 gives 150, and 33 of 10 gives 3.
            return value * control / 100;
        } else {
            return value;
        }
    }    
    
    public boolean checkIfVisible() {
        boolean visible = true;
        // The z-index test runs only with the doZIndexTest property set; otherwise every box
        // counts as visible.
        if (doCompleteZIndexTest) {
            visible = isZOrderVisible();
        }
        return visible;
    }
    
    private boolean isZOrderVisible() {
        boolean visible = true;
		//
		// The box is hidden when the first child of the top box is an
		// element with name id 13 and has a higher z-index.
		//
		if (cssLayout != null) {
			CSSBox box = cssLayout.topBox;
			box = box.getFirstChild();
			if (box != null && box.element != null)
			{
				if (box.element.getNameId() == 13) {
					if (   css != null
					    && box.css != null
					    && css.z_index < box.css.z_index ) {
						visible = false;
					}
				}
			}
		}
        return visible;
    }
}
