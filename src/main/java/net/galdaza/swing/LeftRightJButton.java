/*
 * Builds a panel of two compact buttons, "<" and ">", side by side with no gaps, both reporting to
 * one action listener and an optional key listener, so that listener tells them apart by comparing
 * the event source with left and right.
 */
package net.galdaza.swing;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A pair of small buttons, left and right, that step a value down and up.
 */
public class LeftRightJButton extends JPanel {

    public JButton left;

    public JButton right;

    public LeftRightJButton(ActionListener actionListener, KeyListener keyListener) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        left = newButton("<", actionListener, keyListener);
        right = newButton(">", actionListener, keyListener);
        add(left);
        add(right);
    }

    /**
     * A two-pixel margin on each side keeps the button narrow; a null key listener is skipped,
     * while the action listener is always added.
     */
    protected JButton newButton(String text, ActionListener actionListener, KeyListener keyListener) {
        JButton button = new JButton(text);
        button.setMargin(new Insets(0, 2, 0, 2));
        button.addActionListener(actionListener);
        if (keyListener != null) {
            button.addKeyListener(keyListener);
        }
        return button;
    }

}
