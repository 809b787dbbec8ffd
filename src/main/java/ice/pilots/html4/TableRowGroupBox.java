/*
 * Groups table rows into a linked list and tracks, in usedCols, which columns are still covered by
 * row-spanning cells, so that TableRowBox can place the next row's cells around them. addChild
 * ages this occupancy by one for each new row and wraps content that is not a row in an anonymous
 * row. layout lays out each row, resolves row heights with rowspan cells last, then stacks the
 * rows using vertical border spacing; adjustHeight can later stretch them to the group's height.
 * For a right-to-left table, found in setParentBox, notifyChildrenGenerated reverses every row's
 * cells.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class TableRowGroupBox extends CSSBox {
	/**
	 * Set when the nearest TableBox ancestor has directionFlag 1.
	 */
	boolean rtlSet = false;

	CSSBox firstRow;
	CSSBox lastRow;

	private TableRowBox anonRow;

	/**
	 * Remaining covered rows per column; only the first numUsedCols entries are in use, and
	 * TableRowBox grows the array as needed.
	 */
	int[] usedCols;
	int numUsedCols;

	int numRows;
	int realNumCols;

	void resetColInfo() {
		usedCols = new int[4];
		numUsedCols = 0;
	}

	/**
	 * The widest row is found first so that every row is padded to the same column count before it
	 * is reversed.
	 */
	void notifyChildrenGenerated() {
		if(!rtlSet) {
			return;
		}
		int max = 0;
		for(CSSBox b = firstRow; b != null; b = b.next) {
			TableRowBox trb = (TableRowBox) b;
			if(trb.numCols > max) {
				max = trb.numCols;
			}
		}
		for(CSSBox b = firstRow; b != null; b = b.next) {
			TableRowBox trb = (TableRowBox) b;
			trb.reverseCells(max);
		}
	}

	/**
	 * Row heights are scaled to share the group's height in proportion: rows 30 and 10 in a height
	 * of 80 become 60 and 20. dy moves each later row down by the growth above it, and tot > 0
	 * avoids dividing by zero.
	 */
	void adjustHeight() {
		CSSBox row = firstRow;
		int tot = 0;
		while(row != null) {
			tot += row.height;
			row = row.next;
		}
		row = firstRow;
		int dy = 0;

		while(row != null && tot > 0) {
			int tmp = (row.height * height) / tot;
			row.oy += dy;
			int extra = tmp - row.height;
			dy += extra;
			((TableRowBox) row).adjustHeight(extra);
			row.height = tmp;
			row = row.next;
		}
	}

	TableRowGroupBox(DElement e, CSSAttribs css, CSSLayout cssLayout) {
		super(e, css, cssLayout);
		resetColInfo();
	}

	void propagateVisibility(short visibility, boolean self) {
		boolean propagate = self ? setVisibility(visibility) : true;
		if(propagate) {
			for(CSSBox bb = firstRow; bb != null; bb = bb.next) {
				bb.propagateVisibility(visibility, true);
			}
		}
	}

	void dispose() {
		CSSBox bn;
		for(CSSBox b = firstRow; b != null; b = bn) {
			bn = b.next;
			b.dispose();
		}
		lastRow = null;
		firstRow = null;
		anonRow = null;
		super.dispose();
		element = null;
	}

	CSSBox getFirstChild() {
		return firstRow;
	}

	void findAbsolutePosition(Point p) {
		p.y += oy;
		parentBox.findAbsolutePosition(p);
	}

	/**
	 * Rows are in rising oy order, so each pass stops at the first row that starts below the
	 * point. The first pass tests rows without multi-row cells, and the last row, by their own
	 * height; a cell hit returns at once, and a hit on the row itself becomes the fallback. The
	 * second pass extends rows with multi-row cells down over the rows they span, so a point
	 * beside a spanning cell reaches it.
	 */
	CSSBox getBoxAt(int ex, int ey, Point rv) {
		CSSBox fallback = null;
		int fallbackX = 0;
		int fallbackY = 0;

		for(CSSBox b = firstRow; b != null;) {
			if(ey < b.oy) {
				break;
			}
			TableRowBox row = (TableRowBox) b;
			if((row.numCellRows <= 1) || (row.next == null)) {
				if(ey < b.oy + b.height) {
					fallback = b.getBoxAt(ex, ey - b.oy, rv);
					if(fallback != b) {
						return fallback;
					} else {
						fallbackX = rv.x;
						fallbackY = rv.y;
					}
				}
			}
			b = b.next;
		}
		for(CSSBox b = firstRow; b != null;) {
			if(ey < b.oy) {
				break;
			}
			TableRowBox row = (TableRowBox) b;
			if((row.numCellRows > 1) && (row.next != null)) {
				CSSBox t = row.next;
				int i = row.numCellRows - 1;
				while((t.next != null) && (i > 1) && (ey >= t.oy + t.height)) {
					t = t.next;
					i--;
				}
				if(ey < t.oy + t.height) {
					CSSBox box = b.getBoxAt(ex, ey - b.oy, rv);
					if(box != b) {
						return box;
					}
					if(fallback == null) {
						fallback = b;
						fallbackX = rv.x;
						fallbackY = rv.y;
					}
				}
			}
			b = b.next;
		}
		if(fallback != null) {
			rv.x = fallbackX;
			rv.y = fallbackY;
			return fallback;
		}
		rv.x = ex;
		rv.y = ey;
		return this;
	}

	DNode getDomNode() {
		return element;
	}

	/**
	 * Rows inherit the group's background image when they have none. Heights from cells spanning
	 * one row are set first, so that rowspan cells see them before their own heights are worked
	 * out; calcCellHeight then runs for every cell. Stacking rows of 20 and 30 with spacing 2
	 * gives oy 0 and 22 and a height of 52, because the trailing spacing is removed.
	 */
	void layout(int parentHeight) {
		int border_spacing_y = parentBox.css.border_spacing_y;

		CSSBox b = firstRow;

		if(css.background_image != null) {
			while(b != null) {
				if(b.css.background_image == null) {
					b.css.background_image = css.background_image;
					b.css.background_image_url = css.background_image_url;
					b.css.background_params = css.background_params;
					b.css.background_position_x = css.background_position_x;
					b.css.background_position_y = css.background_position_y;
				}
				b = b.next;
			}
		}

		numRows = 0;
		for(b = firstRow; b != null;) {
			b.height = 0;
			b.oy = 0;
			b = b.next;
			numRows++;
		}

		TableRowBox row;

		for(row = (TableRowBox) firstRow; row != null; row = (TableRowBox) row.next) {
			row.layout(parentHeight);
		}

		for(row = (TableRowBox) firstRow; row != null; row = (TableRowBox) row.next) {
			for(TableCellBox cell = (TableCellBox) row.firstCell; cell != null; cell = (TableCellBox) cell.next) {
				if((cell.rowspan == 1) || (row.next == null)) {
					cell.calcRowHeights(border_spacing_y);
				}
			}
		}
		for(row = (TableRowBox) firstRow; row != null; row = (TableRowBox) row.next) {
			for(TableCellBox cell = (TableCellBox) row.firstCell; cell != null; cell = (TableCellBox) cell.next) {
				if((cell.rowspan > 1) && (row.next != null)) {
					cell.calcRowHeights(border_spacing_y);
				}
			}
		}

		for(row = (TableRowBox) firstRow; row != null; row = (TableRowBox) row.next) {
			for(TableCellBox cell = (TableCellBox) row.firstCell; cell != null; cell = (TableCellBox) cell.next) {
				cell.calcCellHeight(border_spacing_y);
			}
		}

		height = 0;

		for(b = firstRow; b != null; b = b.next) {
			b.oy = height;
			height += b.height + border_spacing_y;
		}
		if(height > 0) {
			height -= border_spacing_y;
		}
	}

	void paint(Graphics g) {

		Rectangle r = g.getClipBounds();
		TableBox tableBox = (TableBox) parentBox;

		OutlinePainter outlinePainter = cssLayout.outlinePainter;
		for(TableRowBox row = (TableRowBox) firstRow;
				row != null && r.y + r.height >= oy + row.oy; row = (TableRowBox) row.next) {

			// A row above the clip may still have spanning cells that reach into it, so the last
			// row they reach is found and the row is painted directly in its translated position.
			if(r.y < oy + row.oy + row.height) {
				outlinePainter.drawBox(g, row, 0, oy + row.oy);
			} else {
				if((row.numCellRows > 1) && (row.next != null)) {
					CSSBox b = row.next;
					int i = row.numCellRows - 1;

					while((b.next != null) && (i > 1)) {
						b = b.next;
						i--;
					}
					if(r.y < oy + b.oy + b.height) {
						outlinePainter.translate(g, 0, oy + row.oy);
						row.paint(g);
						outlinePainter.translate(g, 0, -oy - row.oy);
					}
				}
			}
		}
	}

	/**
	 * Walks up the ancestor chain to the nearest TableBox to read its direction.
	 */
	void setParentBox(CSSBox parentBox) {
		super.setParentBox(parentBox);
		CSSBox b;
		for(b = parentBox; (b != null) && !(b instanceof TableBox); b = b.parentBox) {
			;
		}
		if((b != null) && (b.css.directionFlag == 1)) {
			rtlSet = true;
		}
	}

	CSSBox addChild(CSSBox b) {
		if(b instanceof TableRowBox) {
			// Each new row uses up one row of every pending rowspan: a cell with rowspan 3 sets 3,
			// so the next two rows see 2 and 1 and treat the column as occupied, and the row after
			// that sees 0 and finds it free.
			for(int i = 0; i < numUsedCols; i++) {
				if(usedCols[i] > 0) {
					usedCols[i]--;
				}
			}
			if(firstRow == null) {
				lastRow = b;
				firstRow = b;
				b.next = null;
			} else {
				lastRow.next = b;
				b.next = null;
				lastRow = b;
			}
			b.setParentBox(this);
			anonRow = null;
		} else {
			if((b instanceof TextBox) && (((TextBox) b).isEmpty())) {
				return this;
			}
			TableRowBox r = anonRow;
			if(r == null) {
				CSSAttribs a = new CSSAttribs(cssLayout.sdata, css);
				a.display = 51;
				r = new TableRowBox(null, a, cssLayout);
				addChild(r);
				// anonRow is assigned after the recursive addChild, because adding a row clears
				// it.
				anonRow = r;
			}
			r.addChild(b);
		}
		return this;
	}

	int getCount(int aType, Point p) {
		int returnVal = 0;
		for(CSSBox box = firstRow; box != null; box = box.next) {
			returnVal += box.getCount(aType, p);
		}
		return returnVal;
	}

	CSSBox findChildByIndex_r(int aType, int aIndex, Point aPoint) {
		for(CSSBox box = firstRow; box != null; box = box.next) {
			CSSBox returnVal = box.findChildByIndex_r(aType, aIndex, aPoint);
			if(returnVal != null) {
				return returnVal;
			}
		}
		return null;
	}

	public String toString() {
		return "tablerowgroup " + super.toString();
	}

}
