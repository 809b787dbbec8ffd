/*
 * Lays out a table: it keeps an optional caption, a chain of row groups and a chain of column
 * boxes, works out each column's minimum and maximum width from the rows, then shares the table
 * width among the columns and stacks the caption and row groups downward. calcMinMaxWidths must
 * run before layout, because layout reads numCols, the column arrays, minWidth, maxWidth and
 * percentTotal that it leaves behind. The table zeroes the column arrays, runs the rows' width
 * passes and reads the arrays afterwards. Non-table content added through addChild is collected
 * into an anonymous row group.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.util.Defs;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class TableBox extends CSSBox {
    /**
     * Only one caption is kept; a later caption child replaces it.
     */
    private BlockBox caption;
    /**
     * Row groups form a singly linked list through next, with lastRowGroup as the append point.
     */
    private CSSBox firstRowGroup;
    private CSSBox lastRowGroup;
    private CSSBox firstCol;
    private CSSBox lastCol;

    /**
     * The anonymous row group that stray content goes into; cleared whenever a real row group is
     * added, so later stray content starts a new group after it.
     */
    private TableRowGroupBox anonRowGroup;
    
    /**
     * Per-column arrays indexed 0..numCols-1, reallocated with zeros by countCols only when the
     * column count changes.
     */
    int colMinWidth[], colMaxWidth[], colWidth[]; 
    /**
     * Left x offset of each column inside the table, filled by layout.
     */
    int colCoord[];
    boolean colPreset[];
    /**
     * Percentage width per column, clamped by calcMinMaxWidths so accepted values never sum past
     * 100.
     */
    int colPercent[];	       
    /**
     * Sum of the accepted column percentages; zero means no column has a percentage width.
     */
    int percentTotal = 0;
    int numCols = 0;
    /**
     * Widest realNumCols of any row group; layout gives a percentage column the whole inner width
     * when this is 1.
     */
    int realNumCols = 0;

    /**
     * This is set if the table is a child element of a body tag.
     */
    boolean childOfBody = false;
    
    TableBox(DElement e, CSSAttribs css, CSSLayout cssLayout) {
	super(e, css, cssLayout);
	if (e != null) {
	    DNode n = e.getParentDNode();
	    // 13 is the name id of the body element
	    if (n != null && n.getNameId() == 13) {
		childOfBody = true;
	    }
	}
    }


    /**
     * With self false the row groups are always visited; with self true only when setVisibility
     * returns true. The caption and column boxes are not visited.
     */
    void propagateVisibility(short visibility, boolean self) {
	boolean propagate = (!self || setVisibility(visibility));
	if (propagate) {
	    for (CSSBox bb = firstRowGroup; bb != null; 
		 bb = bb.next) {
		bb.propagateVisibility(visibility, true);
	    }
	}
    }
    

    void dispose() {
	if (caption != null)
	    caption.dispose();
	caption = null;
	CSSBox b, bn;
	// next is saved before each dispose so the walk does not rely on a box's link after it is
	// disposed.
	for (b = firstRowGroup; b != null; b = bn) {
	    bn = b.next;
	    b.dispose();
	}
	firstRowGroup = lastRowGroup = null;
	anonRowGroup = null;
	for (b = firstCol; b != null; b = bn) {
	    bn = b.next;
	    b.dispose();
	}
	firstCol = lastCol = null;
	super.dispose();
	element = null;
    }


    int getType() {
	return 1;
    }
    

    CSSBox getFirstChild() {
	return firstRowGroup;
    }


    /**
     * Tests ex against the box width less both side insets, then tries the caption and the first
     * row group whose vertical span holds ey, passing coordinates relative to that child. A
     * caption miss falls through to the row groups, but a row-group hit returns whatever the group
     * returns, even null. Otherwise the table itself is returned with rv set to the point.
     */
    CSSBox getBoxAt(int ex, int ey, Point rv) {
	int x1 = css.border_left_width + css.padding_left;
	int x2 = css.border_right_width + css.padding_right;
	x2 = width-x1-x2;
	if (ex >= x1 && ex < x2) {
	    if (caption != null) {
		CSSBox b = caption;
		if (ey >= b.oy && ey < b.oy+b.height) {
		    CSSBox rb = b.getBoxAt(ex, ey-b.oy, rv);
		    if (rb != null) {
			return rb;
		    }
		}
	    }
	    for (CSSBox b = firstRowGroup; b != null; b = b.next) {
		if (ey >= b.oy && ey < b.oy+b.height) {
		    return b.getBoxAt(ex, ey-b.oy, rv);
		}
	    }
	}
	rv.x = ex;
	rv.y = ey;
	return this;
    }

    DNode getDomNode() {
	return element;
    }
    

    /**
     * numCols becomes the largest numUsedCols of any row group; for groups using 3 and 5 columns
     * it is 5. Returns true only when the arrays were reallocated.
     */
    private boolean countCols() {
	int num = 0;
	int realNum = 0;
	for (TableRowGroupBox group = (TableRowGroupBox)firstRowGroup; group != null; 
	     group = (TableRowGroupBox)group.next) {
	    if (group.numUsedCols > num) {
		num = group.numUsedCols;
	    }
	    if (group.realNumCols > realNum) {
		realNum = group.realNumCols;
	    }
	}
	if (realNum != realNumCols) {
	    realNumCols = realNum;
	}
	if (num != numCols) {
	    numCols = num;
	    colMinWidth = new int[num];
	    colMaxWidth = new int[num];
	    colWidth = new int[num];
	    colCoord = new int[num];
	    colPreset = new boolean[num];
	    colPercent = new int[num];
	    return true;
	}
	
	return false;
    }

    CSSBox getfirstRowGroup() {
	return firstRowGroup;
    }
    
    /**
     * Leaves minWidth and maxWidth including spacing, borders and padding, and when a fixed width
     * is set rewrites the per-column min and max to fit it.
     */
    void calcMinMaxWidths() {
	int t;
	CSSBox b;
	boolean percentageOnly = true;
	boolean emptyCells = false;
	
	
	countCols();
	
	maxWidth = 0;
	minWidth = 0;
 
	if (caption != null) {
	    caption.calcMinMaxWidths();
	}
	
	for (int i = 0; i < numCols; i++) {
	    int colPercent[] = this.colPercent;
	    int colMinWidth[] = this.colMinWidth;
	    colMaxWidth[i] = colMinWidth[i] = colPercent[i] = 0;
	}

	// In order to handle this correctly, we must loop over rows twice:
	// unspanned cells first, then spanned cells
	for (b = firstRowGroup; b != null; b=b.next) {
	    TableRowBox row = (TableRowBox)((TableRowGroupBox)b).firstRow;
	    while (row!=null) {
		row.calcMinMaxWidthsUnspanned();
		row = (TableRowBox)row.next;
	    }	    
	}
	    
	// Runs after every unspanned pass so spanned cells can share out their width over columns
	// whose single-cell widths are already known.
	for (b = firstRowGroup; b != null; b=b.next) {
	      TableRowBox row = (TableRowBox)((TableRowGroupBox)b).firstRow;
	      while (row!=null) {
		  row.calcMinMaxWidthsSpanned();
		  row = (TableRowBox)row.next;
	      }	    
	}

	  
	// Percentages are accepted left to right; one that would push the total past 100 becomes 0, or
	// 100 if it is the first. Percents 60 and 50 become 60 and 0; a lone 150 becomes 100.
	percentTotal = 0;
	for (int i = 0; i < numCols; i++) {
	    this.minWidth += this.colMinWidth[i];
	    maxWidth += colMaxWidth[i];
	    if(colMaxWidth[i] == 1)
	      emptyCells = true; 
	    if (colPercent[i] > 0) {
		if (colPercent[i]+percentTotal > 100) {
		    colPercent[i] = (percentTotal == 0) ? 100 : 0;
		}
		percentTotal += colPercent[i];
	    }
	    if (colPercent[i] == 0) 
	      percentageOnly = false;
	}
	// When every column has a percentage but they sum below 100, each is scaled up. Percents 30
	// and 30 become 50 and 50; 20, 20, 20 become 33 each, and the first gets the missing 1 to
	// reach 100.
	if (percentageOnly && percentTotal < 100 && numCols > 0) {
	    // Compensate for percentage underflow
	    int newTotal = 0;
	    for (int i = 0; i < numCols; i++) {
		if (colPercent[i] > 0) {
		    int percentShare = colPercent[i] * 100 / percentTotal;
		    colPercent[i] = percentShare;
		    newTotal += colPercent[i];
		}
	    }
	    if (newTotal != 100) {
		for (int i = 0; i < numCols; i++) {
		    if (colPercent[i] > 0) {
			int toAdd = 100 - newTotal;
			colPercent[i] = colPercent[i] + toAdd;
			newTotal += toAdd;
			break;
		    }
		}
	    }
	    percentTotal = newTotal;
	}
	// we want to check our columns for any empty columns, so that we
	// can max out the cells on that column
	
	if (percentageOnly && emptyCells){
	  // A column whose max width is 1 counts as empty; maxWidth becomes the largest width implied
	  // by any other column's max and its percent, so a max of 50 at 25% asks for 200.
	  maxWidth = 0;
	  for(int i = 0; i<numCols;i++){
	    if(colMaxWidth[i] > 1)
	      maxWidth = Math.max(100 * colMaxWidth[i] / colPercent[i], maxWidth);
	  }
	}
	  
	// One spacing gap before each column and one after the last: 3 columns with spacing 2 add 8.
	t = (numCols+1) * css.border_spacing_x;
	maxWidth += t;
	minWidth += t;
	
	// -123456 marks an auto width, 0x100000 a percentage width
	int presetWidth = 0;
	if (css.width != -123456 &&
	    (css.percentage_flag & 0x100000) == 0) {
	    presetWidth = css.width;
	}
	
	// A fixed width wider than the minimum forces each column's min and max to their share of it,
	// and the table's min and max both become that width.
	if(presetWidth > this.minWidth) {
	    if (percentTotal > 0) { /* fixed */
		int actualt = presetWidth - t;
		int[] newWidths = new int[numCols];
		int nonMins = 0;
		int percents = 0;
		int percentMins = 0;
		// A percentage column gets its share of actualt when that share meets its min; otherwise
		// only its min is counted, as for non-percentage columns.
		for (int i = 0; i < numCols; i++) {
		    newWidths[i] = 0;
		    if (colPercent[i] > 0) {
			int perc = (actualt * colPercent[i]) / 100;
			if (perc >= colMinWidth[i]) {
			    percents += perc;
			    newWidths[i] = perc;
			} else {
			    percentMins += colMinWidth[i];
			}
		    } else {
			nonMins += colMinWidth[i];
		    }
		}
		// test is the overshoot; percentage columns that were given a share are trimmed one pixel
		// each in turn until it is gone.
		int test = (percents+percentMins+nonMins) - actualt;
		if (test > 0) {
		    int i = 0;
		    while (test > 0) {
			if (colPercent[i] > 0 && newWidths[i] > 0) {
			    newWidths[i] -= 1;
			    percents -= 1;
			    test--;
			}
			if (++i >= numCols) {
			    i = 0;
			}
		    }
		}
		
		// if even after shrinking the percent width using the
		// ratio of the nonMins to the percentMins, there is
		// still room left (nonMins and percentMins together
		// aren't as big as presetWidth) then fill the
		// remaining columns using the ratio of those columns'
		// mins to the total space minus percents
		if (test <= 0) {
		    // Space not used by percentage columns goes to the others in proportion to their mins:
		    // 100 left with mins 10 and 30 gives 25 and 75.
		    int spaceLeft = actualt - percents - percentMins;
		    
		    for (int i = 0; i < numCols; i++) {
			if (colPercent[i] > 0) {
			    if (newWidths[i] == 0) {
				newWidths[i] = colMinWidth[i];
			    }
			} else if (nonMins == 0) {
			    newWidths[i] = colMinWidth[i];
			} else {
			    newWidths[i] = (spaceLeft*colMinWidth[i])/nonMins;
			}
			colMaxWidth[i] = colMinWidth[i] = newWidths[i];
		    }
		}
		// if percentages add up to more than 100%
		else {
		    int absoluteMinimum = 0;
		    for (int i = 0; i < numCols; i++) {
			absoluteMinimum += colMinWidth[i];
		    }
		    if (absoluteMinimum > actualt) {
			// the mins of a piece of content don't fit within it
			if (Debug.trace)
			    Debug.trace("WARNING: potential bug, please report this");
		    }
		    // do compression based on ratio of column mins
		    // to total mins
		    else {
			for (int i = 0; i < numCols; i++) {
			    newWidths[i] = 
				(colMinWidth[i] * actualt) / absoluteMinimum;
			    colMaxWidth[i] = colMinWidth[i] = newWidths[i];
			}
		    }
		}
	    }  /* fixed */
	    else if (presetWidth >= maxWidth) {     /* auto */
		int W = presetWidth - t;
		int D = maxWidth - t;

		for (int i = 0; i < numCols; i++) {
		    int w = colMaxWidth[i];
		    if (D > 0) {
			colMaxWidth[i] = w*W/D;
			colMinWidth[i] = colMaxWidth[i];					
		    }
		    W -= colMaxWidth[i];
		    D -= w;
		}      
	    }      /*auto */
	    else {
		// Fixed width between min and max: each column moves from min toward max in proportion.
		// Mins 10 and 20, maxes 30 and 60, W 30, D 60 give 10+20*30/60 = 20, then 20+40*20/40 =
		// 40, summing to the extra 30.
		int W = presetWidth - minWidth;
		int D = maxWidth - minWidth;

		for (int i = 0; i < numCols; i++) {
		    int nw = colMinWidth[i];
		    int w = colMaxWidth[i];
		    if (D > 0) {
			colMinWidth[i] += (w-nw)*W/D;
			colMaxWidth[i] = colMinWidth[i];					
		    }
		    D += -w+nw;
		    W += -colMaxWidth[i]+nw;
		}
	    } 
	    maxWidth = presetWidth;
	    minWidth = presetWidth;
	}
	else if (presetWidth != 0) {
	    // A fixed width at or below the minimum leaves the table at its minimum and makes each
	    // column's max equal its min.
	    maxWidth = minWidth;
	    System.arraycopy(colMinWidth, 0, colMaxWidth, 0, numCols);
	}

	// Borders and padding are added last, so the column figures above hold content plus spacing
	// only.
	t = css.border_left_width + css.border_right_width +
	    css.padding_left + css.padding_right;
	maxWidth += t;
	minWidth += t;
 
    }




    /**
     * Sets width, shifts ox by margin and float offset, fills colWidth and colCoord, places
     * caption and row groups below one another, and advances the float manager by the final
     * height.
     */
    void layout(int parentContentWidth, int parentContentHeight, 
		FloatManager m) {

	TableRowGroupBox group;
	int w, cc, i, ma, mi;
	int leftX, rightX, topY, bottomY;
	int W,D;
	
	if (parentContentWidth < minWidth) {
	    parentContentWidth = minWidth;
	}
	
	int contentHeight = parentContentHeight;
	int fixedHeight = -1;

	leftX = css.border_left_width+css.padding_left;
	rightX = css.border_right_width+ css.padding_right;
	// fixedHeight stays -1 unless a percentage of the parent height or a positive css.height
	// applies.
	if ((css.percentage_flag & 8) != 0) {
	    // allow for percentage table height
	    contentHeight = (css.height * parentContentHeight)/100;
	    fixedHeight = contentHeight;
	} else {
	    if (css.height > 0) {
		contentHeight = css.height;
		fixedHeight = css.height;
	    }
	}

	int m1 = 0;
	int m2 = 0;
	
	// Parent 500 with margins 10 and 20 gives 470, then clamped to the range minWidth..maxWidth.
	if (css.width == -123456) {
	    // AUTO width takes up the available room minus explicitly
	    // set margins, limited to the min and max widths
	    if (css.margin_left != -123456) {
		m1 = css.margin_left;
	    }
	    if (css.margin_right != -123456) {
		m2 = css.margin_right;
	    }
	    width = parentContentWidth - m1 - m2;
	    if (width < minWidth)
		width = minWidth;

	    if (width > maxWidth)
		width = maxWidth;
	} else if ((css.percentage_flag & 0x100000) != 0) {
	    /* 
	     * If the table is wider than 100 percent, cap
	     * it to 100 percent when printing, if enabled.
	     */
	    if (cssLayout.inPrintMode) {
		if (css.width > 100 && Defs.sysPropertyBoolean("ice.pilots.html4.printResizeTables")) {
		    css.width = 100;
		}
	    }
	    // The percentage applies to the parent width less this box's insets, which are added back:
	    // 50% of 420 with insets 10 and 10 gives 10+10+50*400/100 = 220.
	    width = leftX + rightX + css.width*(parentContentWidth-leftX-rightX)/100;

	    /// if still below minWidth
	    if (width < minWidth) {
		width = minWidth;
	    }

	    // treating tables differently than in the case of SPAN or
	    // DIV centering.
	    if ((css.margin_left != -123456) &&
		(css.margin_right != -123456)) {
		m1 = css.margin_left;
	    }
	    else {
		// Without both margins set, the table is centred in the parent width.
		m1 = (parentContentWidth - width)/2;
	    }
	} else {
	    width = css.width + leftX + rightX;
	    if (width < minWidth) 
		width = minWidth;
	    if (css.margin_left != -123456 &&
		css.margin_right != -123456) {
		m1 = css.margin_left;
	    }
	    else {
		// Only a table wider than its parent is shifted, by a negative half of the excess: width
		// 500 in 400 gives m1 = -50.
		if (width > (parentContentWidth))
		    m1 = (parentContentWidth - width)/2;
		else
		    m1 = 0;
	    }	    
	}
	ox = ox + m1;

	topY = css.border_top_width+css.padding_top;
	bottomY = css.border_bottom_width+css.padding_bottom;

	contentHeight = contentHeight - (topY+bottomY);

	w =  m.getAvailableX();
	int aw = m.getAvailableWidth();
	if (w > 0) {
	    ox += w;
	}
	
	// With active floats the table shrinks to the room beside them, never below minWidth.
	if (m.hasActiveFloaters() && aw > 0 && aw < width) {
	    width = aw;
	    if (width < minWidth) {
		width = minWidth;
	    }
	} 
	
	int prefWidth = width;

	int overhead = leftX + rightX + css.border_spacing_x*(numCols + 1);
	// No percentages and room for every max: preset columns, or all columns once D is spent, take
	// their max first; the rest scale their max by the remaining W/D.
	if (prefWidth >= maxWidth && percentTotal == 0) {  
	    // have enough widths for maxWidth sent to us	  
	    if(css.width != 0 && 
	       prefWidth != maxWidth) {
		W = prefWidth - overhead;
		D = maxWidth - overhead;
		for (i = 0; i < numCols;i++) {
		    if (D <= 0 || colPreset[i]) {
			/* ad-hoc presets on columns don't count */ 
			colWidth[i] = colMaxWidth[i]; 
			W -= colWidth[i];
			D -= colWidth[i];
		    }
		}
		for (i=0;i<numCols;i++) {
		    if(D > 0 && !colPreset[i]) {
			colWidth[i] = colMaxWidth[i]*W/D;
			W -= colWidth[i];
			D -= colMaxWidth[i];
		    }
		}		 
	    }
	    else {
		for (i = 0;i < numCols;i++) 
		    colWidth[i] = colMaxWidth[i]; 
	    }
	}
	else if (prefWidth <= minWidth) {
	    for (i = 0;i < numCols;i++) {
		colWidth[i] = colMinWidth[i]; 
	    }
	}
	else if (percentTotal != 0) {
	    // Width needed if every percentage column gets its share, at least its min, and every
	    // other column its max.
	    int maxAccWidt = overhead;
	    for (int cdx = 0; cdx < numCols; cdx++) {
		if (colPercent[cdx] > 0) {
		    int a = (colPercent[cdx] * (prefWidth - overhead)) / 100;
		    if (a < colMinWidth[cdx]) {
			a = colMinWidth[cdx];
		    }
		    maxAccWidt += a;
		} else {
		    maxAccWidt += colMaxWidth[cdx];
		}
	    }
	    /* check if there is enough room for percentages */
	    if (prefWidth >= maxAccWidt) {
		W = prefWidth - overhead;
		int need = 0;
		
		for (int cdx = 0;cdx < numCols;cdx++) {
		    if (colPercent[cdx] > 0) {
			int a = realNumCols == 1 ? prefWidth - overhead : 
			    (colPercent[cdx] * (prefWidth - overhead))/100;
			if (a < colMinWidth[cdx]) {
			    a = colMinWidth[cdx];
			}
			colWidth[cdx] = a;
			W -= a;
		    } else {
			need += colMinWidth[cdx];
		    }
		}
		if (need > 0) {
		    for (int cdx = 0; cdx < numCols; cdx++)
			if (colPercent[cdx] == 0) {
			    colWidth[cdx] = (W * colMinWidth[cdx])/need;
			}
		}
	    } else {
		// The following code deal with Percentages that are not respected
		// This next attempt should still respect the %'s as much
		// as possible
		// Lets give the non % columns what they want and the %
		// columns as much as possible
		// We aren't scared of percentages going over 100 since
		// we take this into account in the preferred widths 
		// section above in the percentage section
		int colAskedForWidth = 0;
		int colRatioWidth = 0;
		for (int cdx = 0; cdx < numCols; cdx++) {		
		    if(colPercent[cdx] > 0){
			int tempI = ((prefWidth - overhead) * colPercent[cdx]) / 100; 
			colAskedForWidth += tempI < colMinWidth[cdx] ? colMinWidth[cdx] : tempI;
		    }
		    else {
			colAskedForWidth += colMinWidth[cdx];
			colRatioWidth += colMinWidth[cdx];
		    }
		}
			    
		// Percentage columns here take their percent of the whole prefWidth; the others take their
		// min plus a part of leftOver weighted by min. colRatioWidth is set to the column's own
		// min when zero.
		if(colAskedForWidth < prefWidth){
		    int leftOver = prefWidth - overhead - colAskedForWidth;
		    for(int cdx = 0; cdx < numCols; cdx++){
			if(colPercent[cdx] > 0){
			    colWidth[cdx] = (colPercent[cdx] * prefWidth)/100;
			    if(colWidth[cdx] < colMinWidth[cdx])
				colWidth[cdx] = colMinWidth[cdx];
			}
			else{
			    if(colRatioWidth == 0)
				colRatioWidth = colMinWidth[cdx];
			    float ratio = ((float)colMinWidth[cdx]/colRatioWidth);
			    colWidth[cdx] = colMinWidth[cdx] + (int)(leftOver * ratio);
			}
		    }
		}
		else {
		    // Non-percentage columns are held at their min; each percentage column takes its share
		    // while it fits in the space the other mins leave, and after the first that does not
		    // fit, the later ones drop to their min.
		    int sumOfColsMins = 0;
			for(int cdx = 0; cdx < numCols; cdx++){
			  if(colPercent[cdx]==0)
				  colWidth[cdx] = colMinWidth[cdx];
			  sumOfColsMins += colMinWidth[cdx]; 
			}
			
			boolean minimizeTheRest = false;
			for(int cdx = 0; cdx < numCols; cdx++){
			    int otherColsMins = sumOfColsMins - colMinWidth[cdx];
			    int spaceLeft = prefWidth - overhead - otherColsMins;
			    
			    if(colPercent[cdx] > 0) {
				int colPref = ((colPercent[cdx] * prefWidth) / 100);
				if(colPref < colMinWidth[cdx])
				    colWidth[cdx] = colMinWidth[cdx];
				else
				    if(minimizeTheRest)
					colWidth[cdx] = colMinWidth[cdx];
				    else {
					if(colPref < spaceLeft){
					    colWidth[cdx] = colPref;
					    spaceLeft -= colPref;
					}
					else{
					    colWidth[cdx] = spaceLeft;
					    minimizeTheRest = true;
					}
				    }
			    }
			}
		}
	    }
	}
	else {
	    // Same min-to-max interpolation as in calcMinMaxWidths, with running W and D carrying
	    // rounding to later columns.
	    W = prefWidth - minWidth;
	    D = maxWidth - minWidth;
	    for (i = 0; i < numCols; i++) {
		    mi = colMinWidth[i];
		    ma = colMaxWidth[i];
		    if (D > 0) {
		    colWidth[i] = mi+(ma-mi)*W/D;
		}
		else {
		    colWidth[i] = colMinWidth[i];
		}
		D += -ma+mi;
		W += -colWidth[i]+mi;
	    }	  
	}
    
	// leftX 5, spacing 2 and widths 40 and 60 give offsets 7 and 49.
	cc = 0;
	w = leftX+css.border_spacing_x;
	for (i = 0; i < numCols; i++) {
	    colCoord[cc++] = w;
	    w +=  colWidth[i] + css.border_spacing_x;
	}

	w += rightX;

	// Content starts one spacing below the top border and padding; the caption is laid out to the
	// width the columns span.
	height = topY+css.border_spacing_y;
	// the caption sits at the top left of the content area
	if (caption != null) {
	    caption.oy = 0;
	    caption.ox = leftX;
	    ((TableCellBox)caption).layout(w-leftX-rightX, -1);
	    height += caption.height;
	}

	group = (TableRowGroupBox)firstRowGroup;
	while (group != null) {
	    // Row groups sit inside the insets and one spacing from each side, each placed below the
	    // previous one.
	    group.ox = leftX + css.border_spacing_x;
	    group.width = width-leftX-rightX-2*css.border_spacing_x;
	    group.oy = height;
	    group.layout(fixedHeight);
	    height += group.height;
	    group = (TableRowGroupBox)group.next;
	}

	if (firstRowGroup != null) {
	    // Only the first group's row count sets how much spacing is taken from contentHeight.
	    contentHeight -= 
		(((TableRowGroupBox)firstRowGroup).numRows + 1) * 
		css.border_spacing_y;
	}
	
	// A taller fixed height wins and the extra height is passed to adjustHeight; otherwise bottom
	// inset and one spacing are added.
	if (fixedHeight > height) {
	    height = fixedHeight;
	    adjustHeight(contentHeight);
	}
	else height += bottomY + css.border_spacing_y; 

	m.advance(height);
    }


    /*
     * Must happen after layout().
     */
    private void adjustHeight(int aHeight) {
	// Stretches the row group only when there is exactly one, setting its height to aHeight before
	// it spreads it.
	TableRowGroupBox group = (TableRowGroupBox)firstRowGroup;
	if (group != null) {
	    if (group.next == null) {
		group.height = aHeight;
		group.adjustHeight();
	    }
	}
    }

    void paint(Graphics g) {

	// When bit 1 of misc is set, background and borders are drawn starting below the caption, so
	// the caption is outside them.
	if ((css.misc & 1) != 0) {
	    Rectangle r = g.getClipBounds();
	    int skipTop = 0;
	    if (caption != null) {
		skipTop = caption.height;
	    }
	    
	    if (r != null)
		paintBackground(g, r, css.border_left_width, skipTop+css.border_top_width,
			    width, height-skipTop-(css.border_top_width+css.border_bottom_width), 0);
	    // border style 8 is not painted
	    paintBorders(g, r, 0, skipTop, width, height-skipTop, 
			 (css.border_top_width > 0 && css.border_top_style != 8),
			 (css.border_bottom_width > 0 && css.border_bottom_style != 8),
			 (css.border_left_width > 0 && css.border_left_style != 8),
			 (css.border_right_width > 0 && css.border_right_style != 8));
	}
	
	TableRowGroupBox group = (TableRowGroupBox)firstRowGroup;
	while (group != null) {
	    group.paint(g);
	    group = (TableRowGroupBox)group.next;
	}

	if (caption != null) {
	    // The caption is drawn through the outline painter at its own offset, after every row
	    // group.
	    cssLayout.outlinePainter.drawBox(g, caption, caption.ox, caption.oy);
	}
    }


    CSSBox addChild(CSSBox child) {

	if (child instanceof TableRowGroupBox) {
	    if (firstRowGroup == null) {
		lastRowGroup = child;
		firstRowGroup = child;
		child.next = null;
	    } else {
		// A group added after a display-50 group is linked in ahead of the first display-50 group
		// after the head, so those groups stay at the end.
		if (lastRowGroup.css.display == 50 &&
		    child.css.display != 50) {
		    /* a tfoot comes last and should be inserted
		       before lastRowGroup in the chain if it's not
		       a row group */
		    if (firstRowGroup == lastRowGroup) {
			firstRowGroup = child;
			child.next = lastRowGroup;
		    } else {
			CSSBox t = firstRowGroup;
			while (t.next != null &&
			       t.next.css.display != 50) {
			    t = t.next;
			}
			child.next = t.next;
			t.next = child;
		    }
		} else {
		    lastRowGroup.next = child;
		    child.next = null;
		    lastRowGroup = child;
		}
	    }
	    child.setParentBox(this);
	    // Stray content after this group must go into a new anonymous group, placed after it.
	    anonRowGroup = null;
	}
	else if (child instanceof TableColBox) {
	    if (firstCol == null) {
		lastCol = child;
		firstCol = child;
		child.next = null;
	    } else {
		lastCol.next = child;
		child.next = null;
		lastCol = child;
	    }
	}
	else if (child instanceof BlockBox && 
		 child.css.display == 55) {
	    // A block box whose display is 55 becomes the caption.
	    caption = (BlockBox)child;
	    child.setParentBox(this);
	} else {
	    // Empty text is dropped rather than creating an anonymous row group.
	    if (child instanceof TextBox && ((TextBox)child).isEmpty()) {
		return this;
	    }
	    // other content goes into an anonymous row group
	    TableRowGroupBox rg = anonRowGroup;
	    // The anonymous group copies this table's attributes and is linked in through addChild
	    // like any row group; it is reused for following stray children.
	    if (rg == null) {
		CSSAttribs a = new CSSAttribs(cssLayout.sdata, css);
		a.display = 48;
		rg = new TableRowGroupBox(null, a, cssLayout);
		addChild(rg);
		anonRowGroup = rg;
		
	    }
	    rg.addChild(child);
	}
	return this;
    }
    
    
    /**
     * Subtracts each column box's span from col until one covers it, then descends into its nested
     * columns; a box with none is returned. Spans 2 and 3 with col 3 skip the first, leaving 1,
     * and pick the second. Null when col is past all spans.
     */
    TableColBox getCellColBox(int col) {
	TableColBox c;
	CSSBox b = firstCol;
	while (b != null) {
	    c = (TableColBox)b;
	    if (c.span > col) {
		b = c.firstCol;
		if (b == null) {
		    return c;
		}
	    } else {
		col -= c.span;
		b = b.next;
	    }
	}
	return null;
    }

    public String toString() {
	return "table"+super.toString();
    }


    /**
     * Reports the table's absolute position with its own width and height.
     */
    void findBoundingBox(Rectangle r) {
    	Point pp = new Point();
    	pp.y = 0;
        pp.x = 0;
        findAbsolutePosition(pp);
        r.x = pp.x;
        r.y = pp.y;
        r.width = width;
        r.height = height;
    }

  /**
   * Sums the counts from every row group.
   */
  int getCount(int aType,Point p) {
    int returnVal = 0;
    CSSBox box = firstRowGroup;
    while(box != null) {
      returnVal += box.getCount(aType,p);
			box = box.next;
		}
    return returnVal;
  }

  /**
   * Returns the first non-null match, searching row groups in order.
   */
  CSSBox findChildByIndex_r(int aType, int aIndex, Point aPoint) {
    CSSBox box = firstRowGroup;
    while (box != null) {
      CSSBox returnVal = box.findChildByIndex_r(aType, aIndex, aPoint);
      if (returnVal != null) {
        return returnVal;
			}
			box = box.next;
		}
    return null;
  }

}
