package ice.storm;

import ice.util.Defs;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The factory a StormBase starts with. Pilots are tried in the order they were added, and the
 * first one of the content type that can be made is used.
 */
public class DefaultFactory implements PilotFactory, URLClassLoaderFactory {

    private final Vector pilotInfos = new Vector();
    private final Vector scripterInfos = new Vector();

    /**
     * Adds the pilots of the library: HTML and XML documents, applets, images, and any other text as
     * plain text. Pilot classes are loaded by name when first needed.
     */
    public void loadDefaultResources() {
        addPilotInfo(new PilotInfo("ice.pilots.html4.ThePilot", new String[] {
            "text/html", "text/xml", "application/xml", "application/xhtml+xml"}));
        addPilotInfo(new PilotInfo("ice.pilots.applet.ThePilot", new String[] {
            "application/java", "application/x-java-applet"}));
        addPilotInfo(new PilotInfo("ice.pilots.image.ThePilot", new String[] {"image/*"}));
        addPilotInfo(new PilotInfo("ice.pilots.text.ThePilot", new String[] {"text/*"}));
    }

    public void addPilotInfo(PilotInfo info) {
        pilotInfos.addElement(info);
    }

    public void addScripterInfo(ScripterInfo info) {
        scripterInfos.addElement(info);
    }

    public Pilot createPilot(ContentLoader loader) {
        return createPilot(loader.getContentType());
    }

    public Pilot createPilot(String contentType) {
        for (int i = 0; i < pilotInfos.size(); i++) {
            PilotInfo pi = (PilotInfo) pilotInfos.elementAt(i);
            if (pi.isSupportedContentType(contentType)) {
                // A null pilot does not end the search; the next info that supports the type is
                // tried.
                Pilot p = pi.createPilot();
                if (p != null) {
                    return p;
                }
            }
        }
        // Null when no info supports the type or none of them makes a pilot.
        return null;
    }

    public Enumeration getAllPilotInfos() {
        return pilotInfos.elements();
    }

    /**
     * True when the pilot's class is the one createPilot would choose: the first class named for
     * the content type that can be loaded.
     */
    public boolean isContentTypeSupported(Pilot pilot, ContentLoader loader, String contentType) {
        String name = pilot.getClass().getName();
        for (int i = 0; i < pilotInfos.size(); i++) {
            PilotInfo pi = (PilotInfo) pilotInfos.elementAt(i);
            if (pi.isSupportedContentType(contentType)) {
                if (pi.getClassName().equals(name)) {
                    return true;
                }
                // An earlier matching class that Defs.getClass cannot give is passed over, as
                // createPilot would pass it; a loadable one ends the search, since it would be
                // chosen first.
                if (Defs.getClass(pi.getClassName()) != null) {
                    return false;
                }
            }
        }
        return false;
    }

    public Scripter createScripter(String language) {
        ScripterInfo si = getScripterInfo(language);
        return si == null ? null : si.createScripter();
    }

    public ScripterInfo getScripterInfo(String language) {
        for (int i = 0; i < scripterInfos.size(); i++) {
            ScripterInfo si = (ScripterInfo) scripterInfos.elementAt(i);
            // Names match ignoring case, and the first info added wins. A null language matches
            // nothing and gives null.
            if (si.getLanguage().equalsIgnoreCase(language)) {
                return si;
            }
        }
        return null;
    }

    public Enumeration getAllScripterInfos() {
        return scripterInfos.elements();
    }

    public ClassLoader createURLClassLoader(URL[] urls) {
        // The library's own class loader is the parent, so classes loaded from the URLs see the
        // library's classes.
        return new URLClassLoader(urls, DefaultFactory.class.getClassLoader());
    }
}
