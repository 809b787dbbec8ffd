package net.galdaza.carte;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import net.galdaza.swing.JMultiLineButton;

/**
 * JButton subclass with special colors.
 */

public class CarteButton extends JMultiLineButton {

protected Color defaultBackgroundColor;
protected Color defaultForegroundColor;


// true until the look has been set on first paint
private boolean first = true;


public CarteButton(String text, MouseListener mouseListener, ActionListener actionListener,
  Color currentBackgroundColor) {

    super();

    defaultBackgroundColor = currentBackgroundColor;
    // The foreground is captured at construction, before setLook can change it.
    defaultForegroundColor = getForeground();

    // Want background color
    setOpaque(true);

    // '%' marks a line break
    setText(text.replace('%', '\n'));
    addActionListener(actionListener);
    addMouseListener(mouseListener);

    first = true;

}

/**
 * Appropriately draws the component in passed graphics context.
 */
public void print(Graphics g) {
  paint(g);
}

public void paint(Graphics g) {

    // setLook runs only once, on the first paint. It is empty here, so any special colors come
    // from an override.
    if (first) {
      setLook();
      first = false;
    }

    super.paint(g);
}

public void setLook() {

}

} // end class CarteButton
