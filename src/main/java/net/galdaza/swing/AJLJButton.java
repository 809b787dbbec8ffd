package net.galdaza.swing;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * Compact button; its text is also its tool tip, for when the text is cut.
 */
public class AJLJButton extends JButton {

    public AJLJButton(String text) {
        super(text);
        setMargin(new Insets(2, 4, 2, 4));
    }

    public void setText(String text) {
        super.setText(text);
        setToolTipText(text == null || text.length() == 0 ? null : text);
    }

}
