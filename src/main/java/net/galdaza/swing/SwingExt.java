package net.galdaza.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Swing utilities: component factories, window sizes and image resources.
 */
public class SwingExt {

    /**
     * Returns a combo box holding the given items, with the listener (if not null) added.
     */
    public static JComboBox newChoice(ActionListener listener, String[] items) {
        // The combo box starts with the first item selected.
        JComboBox choice = new JComboBox(items);
        if (listener != null)
            choice.addActionListener(listener);
        return choice;
    }

    /**
     * Returns the image of a resource named relative to the given class, or null if there is no
     * such resource; the component, if not null, creates the image.
     */
    public static Image getImageResource(Class resourceClass, Component component, String name) {
        URL url = resourceClass.getResource(name);
        if (url == null)
            return null;
        // The given component's toolkit creates the image; without one, the default toolkit does.
        Toolkit toolkit = component != null ? component.getToolkit() : Toolkit.getDefaultToolkit();
        return toolkit.getImage(url);
    }

    /**
     * Sizes the window to the given proportions of the screen width and height.
     */
    public static void setProportionalSize(Window window, double proportionX, double proportionY) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The casts truncate: 0.5 of a 1366-pixel width gives 683, 0.3 gives 409.
        window.setSize((int) (proportionX * screenSize.width), (int) (proportionY * screenSize.height));
    }

    /**
     * Places the window at the left edge of the screen, centred vertically.
     */
    public static void setLocationToLeftCenterOfScreen(Window window) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Negative offsets are clamped, so a window taller than the screen sits at the top; a
        // 600-pixel window on a 1080-pixel screen gets y 240.
        window.setLocation(0, Math.max(0, (screenSize.height - window.getSize().height) / 2));
    }

    /**
     * Puts the image of a resource named relative to the given class on the button; returns false
     * if there is no such resource.
     */
    public static boolean setImage(Class resourceClass, Component component, AbstractButton button, String name) {
        Image image = getImageResource(resourceClass, component, name);
        if (image == null)
            return false;
        button.setIcon(new ImageIcon(image));
        return true;
    }

    /**
     * Adds a label to the tool bar; alignment is a SwingConstants value such as RIGHT.
     */
    public static JLabel initPanelLabel(String text, int alignment, JToolBar toolBar) {
        JLabel label = new JLabel(text, alignment);
        toolBar.add(label);
        return label;
    }

    public static JLabel initPanelLabel(String text, JToolBar toolBar) {
        // Left aligned when no alignment is given.
        return initPanelLabel(text, SwingConstants.LEFT, toolBar);
    }

    /**
     * Returns a text field of the given number of columns with the listeners added.
     */
    public static JTextField newJTextField(ActionListener actionListener, KeyListener keyListener, String text, int columns) {
        JTextField textField = new JTextField(text, columns);
        // Minimum and maximum are fixed at the preferred size so a tool bar neither stretches nor
        // shrinks the field.
        textField.setMinimumSize(textField.getPreferredSize());
        textField.setMaximumSize(textField.getPreferredSize());
        // Swing ignores a null listener here, so either listener may be null.
        textField.addActionListener(actionListener);
        textField.addKeyListener(keyListener);
        return textField;
    }

    public static JTextField newJTextField(ActionListener actionListener, KeyListener keyListener, int columns) {
        // The field starts empty.
        return newJTextField(actionListener, keyListener, "", columns);
    }

    /**
     * Adds a pair of left and right step buttons to the tool bar.
     */
    public static LeftRightJButton initPanelLeftRightButton(JToolBar toolBar, ActionListener actionListener, KeyListener keyListener) {
        LeftRightJButton button = new LeftRightJButton(actionListener, keyListener);
        // Maximum is fixed at the preferred size so a tool bar does not stretch the pair.
        button.setMaximumSize(button.getPreferredSize());
        toolBar.add(button);
        return button;
    }

    /**
     * Adds a button to the tool bar.
     */
    public static AJLJButton initPanelButton(String text, JToolBar toolBar, ActionListener actionListener, KeyListener keyListener) {
        AJLJButton button = new AJLJButton(toolBar, actionListener, text);
        button.addKeyListener(keyListener);
        toolBar.add(button);
        return button;
    }

    /**
     * Returns a menu item with the listener added.
     */
    public static JMenuItem newJMenuItem(ActionListener listener, String text) {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.addActionListener(listener);
        return menuItem;
    }

}
