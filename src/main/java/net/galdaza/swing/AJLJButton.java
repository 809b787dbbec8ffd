package net.galdaza.swing;

import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Compact button; its text is also its tool tip, for when the text is cut.
 */
public class AJLJButton extends JButton {

    public AJLJButton(String text) {
        super(text);
        setMargin(new Insets(2, 4, 2, 4));
    }

    /**
     * A button of the given parent whose action events go to the listener; the text may be null
     * for a button that shows an image.
     */
    public AJLJButton(Object parent, ActionListener listener, String text) {
        this(text);
        addActionListener(listener);
    }

    public void setImage(Image image) {
        setIcon(new ImageIcon(image));
    }

    /**
     * Empty or null text gives no tool tip.
     */
    public void setText(String text) {
        super.setText(text);
        setToolTipText(text == null || text.length() == 0 ? null : text);
    }

}
