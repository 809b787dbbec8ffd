/*
 * Draws a fixed message in a light grey box with a dark grey outline, and asks for just enough
 * room to show it with a 4-pixel margin.
 */
package ice.pilots.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Shown in place of an applet that could not be loaded: a grey box with the message.
 */
public class ErrorComponent extends Component {

	private final String message;

	public ErrorComponent(String message) {
		this.message = message;
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setBackground(Color.lightGray);
		setForeground(Color.black);
	}

	public String getMessage() {
		return message;
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		// The 8 is that 4-pixel margin on each side: text 100 pixels wide in a font 15 high gives
		// 108 by 23.
		return new Dimension(fm.stringWidth(message) + 8, fm.getHeight() + 8);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		g.setColor(Color.darkGray);
		// Width and height less one keep the outline inside the component's bounds.
		g.drawRect(0, 0, d.width - 1, d.height - 1);
		g.setColor(getForeground());
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		// Putting the baseline at 4 plus the ascent leaves the top of the text 4 pixels below the
		// edge.
		g.drawString(message, 4, 4 + fm.getAscent());
	}
}
