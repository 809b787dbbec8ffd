/*
 * Mouse handler for a frameset divider component: a press records the point and shows a move
 * cursor, a drag marks the gesture, and the release reports the offset along the frameset's
 * orientation to its FramesetInfo. setFramesetInfo must be called before mouse events arrive,
 * since entering and releasing read the orientation. dispose detaches both listeners and removes
 * the component from its parent.
 */
package ice.pilots.html4;

import ice.debug.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class FramesDivider implements MouseListener, MouseMotionListener {

	private FramesetInfo framesetInfo;

	private boolean isdraged = false;

	private Point pressedPoint;

	int x_width = 4;

	int y_width = 4;

	int moved_X = 0;

	int moved_Y = 0;

	Component component = null;

	FramesDivider(Component component) {
		this.component = component;
	}

	void dispose() {
		if (component != null) {
			component.removeMouseListener(this);
			component.removeMouseMotionListener(this);
			Container p = component.getParent();
			if (p != null) {
				p.remove(component);
			}
		}
		framesetInfo = null;
		pressedPoint = null;
		component = null;
	}

	public void mouseEntered(MouseEvent e) {
		if (component != null) {
			// Orientation 1 gets a vertical-resize cursor and its drag offset uses y; any other
			// value gets the horizontal cursor and uses x.
			if (framesetInfo.getOrientation() == 1) {

				Cursor nResizeCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
				component.setCursor(nResizeCursor);
			} else {
				Cursor eResizeCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
				component.setCursor(eResizeCursor);
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (component != null) {
			Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);
			component.setCursor(moveCursor);
			pressedPoint = e.getPoint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (component != null) {
			// Only a drag since the press moves the divider; for example, pressing at y=40 and
			// releasing at y=55 in orientation 1 reports an offset of 15.
			if (isdraged) {
				if (framesetInfo.getOrientation() == 1) {
					framesetInfo.dividerMoved(e.getPoint().y - pressedPoint.y, this);
				} else {
					framesetInfo.dividerMoved(e.getPoint().x - pressedPoint.x, this);
				}
			}
			Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
			component.setCursor(normalCursor);
			isdraged = false;
		}
	}

	public void mouseExited(MouseEvent e) {
	}

	Component getComponent() {
		return component;
	}

	void setProperty(String property, String value) {
		if (property.equalsIgnoreCase("frameborder")) {
			if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("0")) {
				x_width = 0;
				y_width = 0;
			}
		} else if (property.equalsIgnoreCase("border")) {
			value = value.trim();
			int l = value.length();
			// keep only the leading digits
			for (int i = 0; i != l; i++) {
				int c = value.charAt(i);
				if (c < '0' || c > '9') {
					l = i;
					value = value.substring(0, i);
					break;
				}
			}
			// A value such as "3px" becomes "3"; an empty digit prefix makes parseInt fail, which
			// leaves both widths unchanged.
			try {
				x_width = Integer.parseInt(value);
				y_width = x_width;
			} catch (Exception ex) {
				if (Debug.trace)
					Debug.trace("Bad frame border value: " + value);
			}
		}
	}

	public void mouseDragged(MouseEvent e) {
		isdraged = true;
	}

	void setFramesetInfo(FramesetInfo framesetInfo) {
		this.framesetInfo = framesetInfo;
	}

	public void mouseMoved(MouseEvent e) {
	}
}
