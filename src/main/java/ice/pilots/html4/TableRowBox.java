/*
 * Holds one table row as a linked list of cell boxes and gives each cell its grid column as the
 * cell is added. addChild puts cells in through do_add, which calls findNextFreeCol to skip
 * columns still covered by row-spanning cells from earlier rows, using the parent row group's
 * usedCols. Content that is not a cell goes into an anonymous cell, which is reused until the next
 * real cell arrives. Widths are worked out in two passes over arrays owned by the grandparent
 * TableBox: calcMinMaxWidthsUnspanned for single-column cells, then calcMinMaxWidthsSpanned for
 * wider cells. layout then sizes and positions the cells from the table's column coordinates and
 * widths, and paint draws them.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

class TableRowBox extends CSSBox {
	/**
	 * Head and tail of the cell list, linked through next; lastCell lets do_add append directly
	 * and start its column search after the previous cell.
	 */
	CSSBox firstCell;
	CSSBox lastCell;

	/**
	 * numCells counts cells given to addChild and numCols sums their colspans; reverseCells pads
	 * the row by the table width minus numCols.
	 */
	int numCells = 0;
	int numCols = 0;

	/**
	 * Anonymous cell that is collecting non-cell children; do_add clears it whenever any cell is
	 * added, so content after a real cell starts a new anonymous cell.
	 */
	private TableCellBox anonCell;

	/**
	 * Largest rowspan among this row's cells; the row group uses it to see how many following rows
	 * this row's cells reach into.
	 */
	int numCellRows = 1;

	TableRowBox(DElement e, CSSAttribs css, CSSLayout cssLayout) {
		super(e, css, cssLayout);
	}

	/**
	 * With self true, the cells are updated only if setVisibility reports a change on this row;
	 * with self false, the row's own visibility is left alone and the cells are always updated.
	 */
	void propagateVisibility(short visibility, boolean self) {
		boolean propagate = (!self) || setVisibility(visibility);
		if(propagate) {
			for(CSSBox bb = firstCell; bb != null; bb = bb.next) {
				bb.propagateVisibility(visibility, true);
			}
		}
	}

	void adjustHeight(int dh) {
		for(CSSBox cell = firstCell; cell != null; cell = cell.next) {
			((TableCellBox) cell).adjustHeight(dh);
		}
	}

	/**
	 * next is saved before each dispose call, so the walk does not rely on a link of a box that
	 * has already been disposed.
	 */
	void dispose() {
		CSSBox bn;
		for(CSSBox b = firstCell; b != null; b = bn) {
			bn = b.next;
			b.dispose();
		}
		lastCell = null;
		firstCell = null;
		anonCell = null;
		super.dispose();
		element = null;
	}

	CSSBox getFirstChild() {
		return firstCell;
	}

	CSSBox getLastChild() {
		return lastCell;
	}

	/**
	 * Only the vertical offset is added here; the walk then continues through the parent.
	 */
	void findAbsolutePosition(Point p) {
		p.y += oy;
		parentBox.findAbsolutePosition(p);
	}

	/**
	 * The first cell in list order whose box contains the point wins; x becomes cell-relative but
	 * y is passed on unchanged. With no hit, the row itself is returned with rv set to the given
	 * point.
	 */
	CSSBox getBoxAt(int ex, int ey, Point rv) {
		for(CSSBox b = firstCell; b != null; b = b.next) {
			if((ex >= b.ox) &&
					(ex < b.ox + b.width) &&
					(ey >= b.oy) &&
					(ey < b.oy + b.height)) {
				return b.getBoxAt(ex - b.ox, ey, rv);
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
	 * First width pass, for cells spanning at most one column; colMinWidth and colMaxWidth only
	 * grow, so calling it for each row keeps the largest value per column.
	 */
	void calcMinMaxWidthsUnspanned() {
		TableRowBox row = this;
		TableBox tableBox = (TableBox) parentBox.parentBox;

		int col = 0;

		int[] colMinWidth = tableBox.colMinWidth;
		int[] colMaxWidth = tableBox.colMaxWidth;
		boolean[] colPreset = tableBox.colPreset;
		int[] colPercent = tableBox.colPercent;

		for(TableCellBox cell = (TableCellBox) row.firstCell; cell != null; cell = (TableCellBox) cell.next) {
			if(cell.colspan <= 1) {
				cell.calcMinMaxWidths();

				col = cell.col;
				if(cell.maxWidth > colMaxWidth[col]) {
					colMaxWidth[col] = cell.maxWidth;
				}
				if(cell.minWidth > colMinWidth[col]) {
					colMinWidth[col] = cell.minWidth;
				}

				// An explicit width on the cell with the 0x100000 bit of percentage_flag clear
				// marks the column preset if it is positive; with the bit set, colPercent keeps
				// the largest percentage seen.
				if(cell.css.width != -123456) {
					if((cell.css.percentage_flag & 0x100000) == 0) {
						if(cell.css.width > 0) {
							colPreset[col] = true;
						}
					} else {
						if(cell.css.width > colPercent[col]) {
							colPercent[col] = cell.css.width;
						}
					}
				} else {
					// Without a cell width, a percentage width on the cell's column box sets
					// colPercent outright.
					CSSBox b = cell.cellColBox;
					if((b != null) && (b.css.width != -123456)
							&& ((b.css.percentage_flag & 0x100000) != 0)) {
						colPercent[col] = b.css.width;
					}
				}
			}
		}
	}

	/**
	 * Second pass, run after the unspanned pass so that the column arrays already hold
	 * single-column widths. Border spacing between the spanned columns belongs to the cell, so it
	 * is taken off first: colspan 3 with spacing 2 gives overhead 4, so a cell minimum of 100
	 * leaves 96 to cover.
	 */
	void calcMinMaxWidthsSpanned() {
		TableRowBox row = this;
		TableBox tableBox = (TableBox) parentBox.parentBox;

		int[] colMinWidth = tableBox.colMinWidth;
		int[] colMaxWidth = tableBox.colMaxWidth;

		for(TableCellBox cell = (TableCellBox) row.firstCell; cell != null; cell = (TableCellBox) cell.next) {
			if(cell.colspan != 1) {

				cell.calcMinMaxWidths();

				int overhead = tableBox.css.border_spacing_x * (cell.colspan - 1);
				int thisCellsMinWidth = cell.minWidth - overhead;
				int thisCellsMaxWidth = cell.maxWidth - overhead;

				int curMinWidth = 0;
				int curMaxWidth = 0;

				// completelyConstrained stays true only if every spanned column has a percent;
				// completelyAllocated is set if any column is exactly 100; the sum holds the
				// minimums of columns that have no percent.
				boolean completelyConstrained = true;
				boolean completelyAllocated = false;
				int sumOfNonconstrainedWidths = 0;

				int j;

				/* Distribute the min/max widths of the cell to the columns
				 * it spans.
				 */

				for(j = 0; j < cell.colspan; j++) {
					curMinWidth += colMinWidth[cell.col + j];
					curMaxWidth += colMaxWidth[cell.col + j];

					if(tableBox.colPercent[cell.col + j] == 0) {
						completelyConstrained = false;
						sumOfNonconstrainedWidths += colMinWidth[cell.col + j];
					} else if(tableBox.colPercent[cell.col + j] == 100) {
						completelyAllocated = true;
					}
				}

				if(curMinWidth < thisCellsMinWidth) {
					if(curMinWidth > 0) {
						// Each column's minimum grows in proportion to its slack (max minus min).
						// For example, to reach 96 over columns 20/50 and 30/40: W=46, D=40, so
						// the first column gets 34 (min 54), leaving W=12 and D=10, and the second
						// gets 12 (min 42), for a total of 96.
						if(curMaxWidth >= thisCellsMinWidth) {
							int W = (thisCellsMinWidth - curMinWidth);
							int D = (curMaxWidth - curMinWidth);
							for(j = 0; j < cell.colspan; j++) {
								int a = colMinWidth[cell.col + j];
								int b = colMaxWidth[cell.col + j];
								if(D > 0) {
									colMinWidth[cell.col + j] += (b - a) * W / D;
								}
								D -= (b - a);
								W -= (colMinWidth[cell.col + j] - a);
							}
						} else {
							int toGrant = thisCellsMinWidth - curMinWidth;
							if(completelyConstrained) {   // all spanned columns have a percent width
								for(j = 0; j < cell.colspan; j++) {
									// Minimums become the maxima scaled to the cell's minimum;
									// maxima 30 and 60 with a cell minimum of 120 give 40 and 80.
									colMinWidth[cell.col + j] = colMaxWidth[cell.col + j] * thisCellsMinWidth / curMaxWidth;
								}
							} else if(completelyAllocated) {   // at least one column is 100 percent wide
								for(j = 0; j < cell.colspan; j++) {
									if(tableBox.colPercent[cell.col + j] == 100) {
										// Each column at 100 percent receives the whole shortfall.
										colMinWidth[cell.col + j] += toGrant;
									}
								}
							} else {
								// The divisor is set to 1 if it is zero. The shortfall is shared
								// among columns with no percent, by their current minimum; 30 over
								// minimums 10 and 20 adds 10 and 20.
								sumOfNonconstrainedWidths = (sumOfNonconstrainedWidths == 0) ? 1 : sumOfNonconstrainedWidths;
								for(j = 0; j < cell.colspan; j++) {
									if(tableBox.colPercent[cell.col + j] == 0) {
										colMinWidth[cell.col + j] += toGrant * colMinWidth[cell.col + j] / sumOfNonconstrainedWidths;
									}
								}
							}
						}
					} else {
						// All spanned minimums are zero, so each column gets an equal share that
						// replaces its value; 95 over 2 columns gives 47 each.
						thisCellsMinWidth /= cell.colspan;
						for(j = 0; j < cell.colspan; j++) {
							colMinWidth[cell.col + j] = thisCellsMinWidth;
						}
					}
				}

				if(curMaxWidth < thisCellsMaxWidth) {
					if(curMaxWidth > 0) {
						// Extra maximum is spread in proportion to each column's current maximum;
						// for example a shortfall of 30 over maxima 10 and 20 adds 10 and 20. W and
						// D shrink after every column so rounding losses go to the later columns.
						int W = thisCellsMaxWidth - curMaxWidth;
						int D = curMaxWidth;
						for(j = 0; j < cell.colspan; j++) {
							int b = colMaxWidth[cell.col + j];
							int add = (D > 0) ? W * b / D : 0;
							colMaxWidth[cell.col + j] += add;
							W -= add;
							D -= b;
						}
					} else {
						thisCellsMaxWidth /= cell.colspan;
						for(j = 0; j < cell.colspan; j++) {
							colMaxWidth[cell.col + j] = thisCellsMaxWidth;
						}
					}
				}
			}
		}
	}

	/**
	 * Each cell starts at its first column's coordinate and is as wide as its columns plus the
	 * spacing between them; colspan 2 over widths 40 and 60 with spacing 3 gives 103.
	 */
	void layout(int parentHeight) {
		TableRowBox row = this;
		TableBox tableBox = (TableBox) parentBox.parentBox;

		for(TableCellBox cell = (TableCellBox) row.firstCell; cell != null; cell = (TableCellBox) cell.next) {
			cell.ox = tableBox.colCoord[cell.col];
			int cell_width = (cell.colspan - 1) * tableBox.css.border_spacing_x;
			for(int j = 0; j < cell.colspan; j++) {
				cell_width += tableBox.colWidth[cell.col + j];
			}
			cell.width = cell_width;
			cell.layout(cell_width, parentHeight);
		}
	}

	/**
	 * The row takes its x and width from the parent before drawing. A row background image is
	 * copied into the CSS of each cell that has none, and it stays there after painting.
	 */
	void paint(Graphics g) {
		Rectangle r = g.getClipBounds();

		ox = parentBox.ox;
		width = parentBox.width;

		for(TableCellBox b = (TableCellBox) firstCell; b != null; b = (TableCellBox) b.next) {
			if((css.background_image != null) && (b.css.background_image == null)) {
				b.css.background_image = css.background_image;
				b.css.background_image_url = css.background_image_url;
				b.css.background_params = css.background_params;
				b.css.background_position_x = css.background_position_x;
				b.css.background_position_y = css.background_position_y;
			}
		}

		for(TableCellBox cell = (TableCellBox) firstCell; cell != null; cell = (TableCellBox) cell.next) {
			// Cells whose position is 125 are skipped; the others are drawn only when they overlap
			// the clip horizontally, at the cell's ox and row-relative y 0.
			if(cell.css.position != 125) {
				if((cell.ox + cell.width > r.x) && (cell.ox < r.x + r.width)) {
					cssLayout.outlinePainter.drawBox(g, cell, cell.ox, 0);
				}
			}
		}
	}

	/**
	 * The first cell searches for a column from 0, and each later cell searches from just past the
	 * previous cell's last column, so columns rise in list order. The column box is looked up only
	 * once col is known.
	 */
	private void do_add(TableCellBox cell) {
		if(cell.rowspan > numCellRows) {
			numCellRows = cell.rowspan;
		}

		if(firstCell == null) {
			lastCell = cell;
			firstCell = cell;
			cell.next = null;
			cell.col = findNextFreeCol(cell, 0);
		} else {
			TableCellBox t = (TableCellBox) lastCell;
			cell.col = findNextFreeCol(cell, t.col + t.colspan);
			lastCell.next = cell;
			cell.next = null;
			lastCell = cell;
		}

		cell.setParentBox(this);
		TableBox tableBox = (TableBox) parentBox.parentBox;
		cell.setCellColBox(tableBox.getCellColBox(cell.col));
		anonCell = null;
	}

	/**
	 * The list is rebuilt in reverse order and padded with empty anonymous cells up to totNumCols.
	 * With numCols 2 and a total of 4, two empty cells are appended and then come first after the
	 * reversal. numCellRows and the row group's column occupancy are reset before the cells are
	 * added again.
	 */
	void reverseCells(int totNumCols) {
		int diff = totNumCols - numCols;

		CSSBox bb = firstCell;
		Vector v = new Vector();
		while(bb != null) {
			v.addElement(bb);
			bb = bb.next;
		}

		for(int i = 0; i < diff; i++) {
			CSSAttribs a = new CSSAttribs(cssLayout.sdata, css);
			a.display = 54;
			v.addElement(new TableCellBox(null, a, cssLayout));
		}

		numCellRows = 0;
		lastCell = null;
		firstCell = null;

		((TableRowGroupBox) parentBox).resetColInfo();
		for(int i = v.size() - 1; i >= 0; i--) {
			do_add((TableCellBox) v.elementAt(i));
		}
	}

	/**
	 * realNumCols on the row group records the largest number of cells in any row. anonCell is
	 * assigned only after the recursive addChild, because do_add clears it; empty text is dropped.
	 */
	CSSBox addChild(CSSBox b) {
		if(b instanceof TableCellBox) {
			TableCellBox cell = (TableCellBox) b;
			do_add(cell);
			numCols += cell.colspan;
			numCells++;
			TableRowGroupBox rowGroup = (TableRowGroupBox) parentBox;
			if(numCells > rowGroup.realNumCols) {
				rowGroup.realNumCols = numCells;
			}
		} else {
			if((b instanceof TextBox) && (((TextBox) b).isEmpty())) {
				return this;
			}
			TableCellBox c = anonCell;
			if(c == null) {
				CSSAttribs a = new CSSAttribs(cssLayout.sdata, css);
				a.display = 54;
				c = new TableCellBox(null, a, cssLayout);
				addChild(c);
				anonCell = c;
			}
			c.addChild(b);
		}
		return this;
	}

	/**
	 * usedCols[c] holds how many rows are still covered in column c; a value of 0 or less counts
	 * as free. The loop skips occupied columns and measures a free run up to colspan. An exact fit
	 * stops the search. A shorter run is remembered and is taken at once when colspan is 0 or not
	 * in strict mode. After the loop, colspan 0 becomes the rest of the used columns or 1, or the
	 * remembered run is used. Example: usedCols 1,0,0,1 with colspan 2 gives column 1.
	 */
	private int findNextFreeCol(TableCellBox cell, int col) {
		TableRowGroupBox rowGroup = (TableRowGroupBox) parentBox;

		if(rowGroup.usedCols == null) {
			return col;
		}

		int firstCol = -1;
		int firstColSpan = -1;
		int i;
		for(; col < rowGroup.numUsedCols; col += i) {
			for(; (col < rowGroup.numUsedCols) && (rowGroup.usedCols[col] != 0); col++) {
				;
			}

			for(i = 0; ((col + i < rowGroup.numUsedCols) &&
					((cell.colspan == 0) || (i < cell.colspan)) &&
					rowGroup.usedCols[col + i] <= 0); i++) {
				;
			}
			if((i > 0) && (i == cell.colspan)) {
				break;
			}
			if(i > 0) {
				firstCol = col;
				firstColSpan = i;
				if((cell.colspan == 0) || (!DDocument.STRICT)) {
					break;
				}
			}
			if(col + i == rowGroup.numUsedCols) {
				break;
			}
		}
		if(col < rowGroup.numUsedCols) {
			if(cell.colspan == 0) {
				cell.colspan = rowGroup.numUsedCols - col;
			}
		} else if(firstCol >= 0) {
			col = firstCol;
			cell.colspan = firstColSpan;
		} else if(cell.colspan == 0) {
			cell.colspan = 1;
		}

		// The array capacity doubles until the span fits; length 4 needing 9 grows to 16.
		if(col + cell.colspan > rowGroup.usedCols.length) {
			int t = rowGroup.usedCols.length << 1;

			while(col + cell.colspan > t) {
				t = t << 1;
			}
			int[] tmp = new int[t];
			System.arraycopy(rowGroup.usedCols, 0, tmp, 0, rowGroup.usedCols.length);
			rowGroup.usedCols = tmp;
		}

		if((col + cell.colspan) > rowGroup.numUsedCols) {
			rowGroup.numUsedCols = col + cell.colspan;
		}

		// The spanned columns are marked with the cell's rowspan, so that later rows skip them.
		for(int k = 0; k < cell.colspan; k++) {
			if(cell.rowspan > rowGroup.usedCols[col + k]) {
				rowGroup.usedCols[col + k] = cell.rowspan;
			}
		}
		return col;
	}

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

	int getCount(int aType, Point p) {
		int returnVal = 0;
		for(CSSBox box = firstCell; box != null; box = box.next) {
			returnVal += box.getCount(aType, p);
		}
		return returnVal;
	}

	CSSBox findChildByIndex_r(int aType, int aIndex, Point aPoint) {
		for(CSSBox box = firstCell; box != null; box = box.next) {
			CSSBox returnVal = box.findChildByIndex_r(aType, aIndex, aPoint);
			if(returnVal != null) {
				return returnVal;
			}
		}
		return null;
	}

	public String toString() {
		return "tablerow " + super.toString();
	}

}
