/*
 * Lays out and hit-tests the boxes in the inherited z-ordered list, placing each one against a
 * containing box found by walking up its parents. layout resolves left, right, width and
 * horizontal margins, then top, bottom, height and vertical margins, from each box's CSS values,
 * treating the auto sentinel as unset. It then sets the box's ox/oy offset, lays the box out and
 * grows maxWidth/maxHeight to cover it. The visibility and clipping overrides walk the same parent
 * chain, skipping parents with position code 124. FloatPainter's paint and hit-test paths call
 * these overrides.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
*   This guy manages the lifecyle of an absolute layed out box.
*/
class FixedPainter extends FloatPainter {

    /**
     * Sentinel that resolved CSS values, and b.css.left/right/top directly, are compared against
     * to mean "auto". Every resolution rule in layout tests for it.
     */
    private final static int auto = -123456;

    /**
     * Scratch rectangle shared by all iterations of layout and reset at the start of each one. It
     * holds the parent's bounding box, whose x/y act as the in-flow position.
     */
    private Rectangle bbox;
    /**
     * Furthest right edge (ox + width) and bottom edge (oy + height) over all boxes from the last
     * layout.
     */
    int maxWidth = 0;
    int maxHeight = 0;

    FixedPainter() {
        bbox = new Rectangle();
    }

    /**
     * Positions each box independently. avail_width and avail_height are the default containing
     * size and the base for percentage left, right, width, top, bottom and height. All four
     * margins resolve against avail_width.
     */
    void layout(int avail_width, int avail_height) {
        int w, h;
        CSSBox b;

        // Reset so the extents reflect only this pass.
        maxWidth = maxHeight = 0;
        for(b = first; b != null; b = b.next) {
            int offsetX = 0;
            int offsetY = 0;

            // w and h start as the available size and are replaced by the containing BlockBox's
            // size if the parent walk finds one.
            w = avail_width;
            h = avail_height;

            // layout vars
            bbox.x = bbox.y = 0;
            bbox.width = bbox.height = 0;

            // findBoundingBox fills bbox from the parent. With no parent, bbox stays at 0,0 with
            // no size and the offsets stay 0.
            CSSBox temp = b.parentBox;
            if(temp != null) {
                temp.findBoundingBox(bbox);
            }
            // walk up past relatively positioned parents to the containing box
            while(temp != null) {
                // The loop passes over parents with position code 124. The first parent with any
                // other code ends it.
                if(temp.css.position == 124) {
                    temp = temp.parentBox;
                    continue;
                }
                // For position code 125, the offset is bbox's x/y, and bbox is rebased by
                // subtracting that parent's ox/oy. For any other code, the parent's ox/oy is the
                // offset and bbox keeps its value.
                if(temp.css.position == 125) {
                    offsetX = bbox.x;
                    offsetY = bbox.y;
                    bbox.x -= temp.ox;
                    bbox.y -= temp.oy;
                } else {
                    offsetX = temp.ox;
                    offsetY = temp.oy;
                }
                // Only a BlockBox container overrides the available size. Otherwise w/h stay at
                // avail_width/avail_height.
                if(temp instanceof BlockBox) {
                    w = temp.width;
                    h = temp.height;
                }
                break;
            }

            // calc min/max widths for box
            b.calcMinMaxWidths();

            //
            //	width
            //
            int left = CSSBox.getValueOrPercentage(
                            b.css.percentage_flag, 16, b.css.left, avail_width);
            int right = CSSBox.getValueOrPercentage(
                            b.css.percentage_flag, 131072, b.css.right, avail_width);
            int margin_left = CSSBox.getValueOrPercentage(
                            b.css.percentage_flag, 128, b.css.margin_left, avail_width);
            int margin_right = CSSBox.getValueOrPercentage(
                            b.css.percentage_flag, 256, b.css.margin_right, avail_width);
            int width = CSSBox.getValueOrPercentage(
                            b.css.percentage_flag, 1048576, b.css.width, avail_width);

            // shrink by extras
            int extras = b.css.border_left_width  +
                         b.css.border_right_width +
                         b.css.padding_left +
                         b.css.padding_right;
            // Border and padding are taken out first, so w is the room left for left, right, both
            // margins and the content width.
            w -= extras;

            // inherit the "in-flow" position if left/right are both auto
            if((left == auto) && (right == auto)) {
                // With both offsets auto, left takes the in-flow x from bbox and right stays auto,
                // to be solved later in the chain.
                left = bbox.x;
            }

            // if width is auto, then left/right are 0
            if(width == auto) {
                // An auto width zeroes any auto offset so the width can be solved from what
                // remains.
                if(left == auto) {
                    left = 0;
                }
                if(right == auto) {
                    right = 0;
                }
            }

            // if any of left/right/width is auto, auto margins are 0
            if((left == auto) || (right == auto) || width == auto) {
                // While any of left, right or width is still auto, auto margins drop to 0, leaving
                // a single unknown for the chain below.
                if(margin_left == auto) {
                    margin_left = 0;
                }
                if(margin_right == auto) {
                    margin_right = 0;
                }
            }

            // both margins auto = centered
            if(margin_left == auto && margin_right == auto) {
                // Example: w 500, left 0, right 0, width 300 gives each margin 100. Integer
                // division drops an odd pixel.
                margin_left = margin_right = (w - left - right - width) / 2;
            }
            // for the auto'd margin, assign it to the diff between 
            // width, left, right and the non-auto'd margin;
            if(margin_left == auto) {
                // Exactly one margin is auto at this point, since the centered case has already
                // replaced both. That margin takes whatever width remains.
                margin_left = w - left - right - width - margin_right;
            } else if(margin_right == auto) {
                margin_right = w - left - right - width - margin_left;
            // else width is auto
            } else if(width == auto) {
                // Width fills the remaining room but is kept between the box's minWidth and
                // maxWidth. When the room is too wide, the excess goes to the offset that was auto
                // in the raw CSS, checking right first. Example: room 400 and maxWidth 250 adds
                // 150 to right and sets width 250.
                width = w - left - right - margin_left - margin_right;
                if(width > b.maxWidth) {
                    if(b.css.right == auto) {
                        right += width - b.maxWidth;
                        width = b.maxWidth;
                    } else if(b.css.left == auto) {
                        left += width - b.maxWidth;
                        width = b.maxWidth;
                    }
                } else if(width < b.minWidth) {
                    width = b.minWidth;
                }
            // else left is auto
            } else if(left == auto) {
                left = w - width - right - margin_left - margin_right;
            // else right is auto
            } else if(right == auto) {
                // Right takes the remainder. The over-constrained branch below does the same and
                // drops the specified right.
                right = w - left - width - margin_left - margin_right;
            } else {
                // over-constrained
                right = w  - left - width - margin_left - margin_right;
            }


            //
            //	height
            //
            int top = CSSBox.getValueOrPercentage(
                            b.css.percentage_flag, 524288, b.css.top, avail_height);
            int bottom = CSSBox.getValueOrPercentage(
                            b.css.percentage_flag, 4, b.css.bottom, avail_height);
            // Vertical margins resolve against avail_width, like the horizontal ones, while top,
            // bottom and height use avail_height.
            int margin_top = CSSBox.getValueOrPercentage(
                            b.css.percentage_flag, 32, b.css.margin_top, avail_width);
            int margin_bottom = CSSBox.getValueOrPercentage(
                            b.css.percentage_flag, 64, b.css.margin_bottom, avail_width);
            int height = CSSBox.getValueOrPercentage(
                            b.css.percentage_flag, 8, b.css.height, avail_height);

            // shrink by extras
            extras = b.css.border_top_width  +
                         b.css.border_bottom_width +
                         b.css.padding_top +
                         b.css.padding_bottom;
            // h is now the room for top, bottom, both vertical margins and the content height.
            h -= extras;

            // The branches cover each auto combination of top, height and bottom. A height of -1
            // marks a content-driven height, which the check after layout leaves alone.
            if(top == auto && height == auto && bottom == auto) {
                //adjust automatically
                top = bbox.y;
                if(margin_top == auto) {
                    margin_top = 0;
                }
                if(margin_bottom == auto) {
                    margin_bottom = 0;
                }
                height = -1;
            // all non-auto
            } else if(top != auto && height != auto && bottom != auto) {
                // center vertically
                if(margin_top == auto && margin_bottom == auto) {
                    // With all three fixed and both margins auto, the leftover is split evenly,
                    // e.g. h 300, top 0, bottom 0, height 200 gives 50 each.
                    margin_top = margin_bottom = (h - top - bottom - height) / 2;
                // only the top margin is auto: it takes the remaining space
                } else if(margin_top == auto) {
                    margin_top = h - bottom - height - top - margin_bottom;
                } 
            // only bottom is set: take the in-flow top and derive the height
            } else if(top == auto && height == auto && bottom != auto) {
                if(margin_top == auto) {
                    margin_top = 0;
                }
                if(margin_bottom == auto) {
                    margin_bottom = 0;
                }
                top = bbox.y;
                // auto the height
                height = h - bottom - top - margin_bottom - margin_top;
            } else if(top == auto && height != auto && bottom == auto) {
                // take the in-flow top
                if(margin_top == auto) {
                    margin_top = 0;
                }
                if(margin_bottom == auto) {
                    margin_bottom = 0;
                }
                top = bbox.y;
            } else if(top != auto && height == auto && bottom == auto) {
                if(margin_top == auto) {
                    margin_top = 0;
                }
                if(margin_bottom == auto) {
                    margin_bottom = 0;
                }
                // height follows the content
                height = -1;   
            } else if(top == auto && height != auto && bottom != auto) {
                // Top is derived so that the box ends the bottom offset above the container's
                // lower edge.
                if(margin_top == auto) {
                    margin_top = 0;
                }
                if(margin_bottom == auto) {
                    margin_bottom = 0;
                }
                // calc
                top = h - bottom - height - margin_top - margin_bottom;
            } else if(top != auto && height == auto && bottom != auto) {
                if(margin_top == auto) {
                    margin_top = 0;
                }
                if(margin_bottom == auto) {
                    margin_bottom = 0;
                }
                // calc
                height = h - bottom - top - margin_bottom - margin_top;
            } else if(top != auto && height != auto && bottom == auto) {
                // When only bottom is auto, it plays no part in placement and stays auto.
                if(margin_top == auto) {
                    margin_top = 0;
                }
                if(margin_bottom == auto) {
                    margin_bottom = 0;
                }
            }


            // apply box margins, border, offsets
            b.ox = left + margin_left + offsetX;
            // ox and oy are the resolved offset plus the margin plus the container offset from the
            // parent walk.
            b.oy = top + margin_top + offsetY;

            // layout box
            if(b instanceof PositionedBox) {
                ((PositionedBox)b).layout(width, height);
            } else {
                // Other boxes get a fresh FloatManager spanning 0 to width. After layout, skipTill
                // pops the floats still active and returns how far it moved, which is added to the
                // height so floats hanging below the content are enclosed.
                FloatManager m = new FloatManager(0, width);
                b.layout(width, height, m);
                b.height += m.skipTill(width);
            }

            // With a fixed height, taller content grows upward when CSS top was auto, so the box
            // stays anchored by its bottom. Otherwise the content overflows downward. Shorter
            // content is stretched to the height. Example: height 100, content 140, top auto moves
            // oy up by 40.
            if(height >= 0) {
                if(b.height > height) {
                    if(b.css.top == auto) {
                        b.oy -= (b.height - height);
                    }
                } else {
                    b.height = height;
                }
            }

            if(b.ox + b.width > maxWidth) {
                maxWidth = b.ox + b.width;
            }
            if(b.oy + b.height > maxHeight) {
                maxHeight = b.oy + b.height;
            }

        }
    }

    boolean isEmpty() {
        return (first == null);
    }

    //
    // Overrides for painter interface
    //

    protected boolean isVisible(CSSBox b) {
        // A box is hidden if it, or any ancestor not carrying position code 124, has bit 1 of
        // css.misc clear.
        CSSBox temp = b;
        while(temp != null) {
            // check out visible
            if(temp.css.position != 124) {
                if((temp.css.misc & 1) == 0) {
                    return false;
                }
            }
            temp = temp.getParentBox();
        }
        return true;
    }

    /**
     * Starts at the parent, so the box's own clip is not applied here. Each qualifying ancestor's
     * clip rect, shifted by that ancestor's ox/oy, narrows g's clip, so the order of the walk does
     * not change the result.
     */
    protected void applyClippingFromParents(Graphics g, CSSBox b) {
        CSSBox temp = b.getParentBox();
        while(temp != null) {
            if(temp.css.position != 124) 
            {
                if(temp.css.clip != null) {
                    g.clipRect(
                        temp.ox + temp.css.clip.left,
                        temp.oy + temp.css.clip.top,
                        temp.css.clip.right - temp.css.clip.left,
                        temp.css.clip.bottom - temp.css.clip.top
                    );
                }
            }
            temp = temp.getParentBox();
        }
    }

    /**
     * Hit-test counterpart of applyClippingFromParents. A point outside any qualifying ancestor's
     * clip is clipped, with the right and bottom edges exclusive.
     */
    protected boolean isClippedByParents(CSSBox b, int x, int y) {
        CSSBox temp = b.getParentBox();
        while(temp != null) 
        {
            if(temp.css.position != 124) {
                if(temp.css.clip != null) {
                    if(x < temp.ox + temp.css.clip.left ||
                        y < temp.oy + temp.css.clip.top ||
                        x >= temp.ox + temp.css.clip.right ||
                        y >= temp.oy + temp.css.clip.bottom) 
                    {
                        return true;
                    }
                }
            }
            temp = temp.getParentBox();
        }
        return false;
    }
}
