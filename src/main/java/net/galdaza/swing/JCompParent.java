package net.galdaza.swing;

import java.net.URL;

/**
 * The container of an application component (ApplicationJComp): an applet, or a program running
 * in its own frame. Gives the component its parameters and bases, and shows its title.
 */
public interface JCompParent {

    public String getParameter(String name);

    public void setParameter(String name, String value);

    public URL getDocumentBase();

    public URL getCodeBase();

    /**
     * True when the container is an applet, false for a program running in its own frame.
     */
    public boolean isApplet();

    public void setTitle(String title);

}
