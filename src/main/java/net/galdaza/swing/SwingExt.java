package net.galdaza.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JComboBox;

/**
 * Swing utilities: component factories, window sizes and image resources.
 */
public class SwingExt {

    /**
     * Returns a combo box holding the given items, with the listener (if not null) added.
     */
    public static JComboBox newChoice(ActionListener listener, String[] items) {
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
        Toolkit toolkit = component != null ? component.getToolkit() : Toolkit.getDefaultToolkit();
        return toolkit.getImage(url);
    }

    /**
     * Sizes the window to the given proportions of the screen width and height.
     */
    public static void setProportionalSize(Window window, double proportionX, double proportionY) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        window.setSize((int) (proportionX * screenSize.width), (int) (proportionY * screenSize.height));
    }

    /**
     * Places the window at the left edge of the screen, centred vertically.
     */
    public static void setLocationToLeftCenterOfScreen(Window window) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        window.setLocation(0, Math.max(0, (screenSize.height - window.getSize().height) / 2));
    }

}
