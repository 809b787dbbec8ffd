package ice.storm;

import ice.debug.Debug;

/**
 * Names a pilot class and the content types it shows. A type ending in "/*" stands for every
 * subtype, such as "image/*" for "image/png".
 */
public class PilotInfo {

    private final String className;
    private final String[] contentTypes;

    public PilotInfo(String className, String[] contentTypes) {
        this.className = className;
        this.contentTypes = contentTypes;
    }

    public String getClassName() {
        return className;
    }

    /** Parameters such as "; charset=UTF-8" and case are ignored. */
    public boolean isSupportedContentType(String contentType) {
        if (contentType == null) {
            return false;
        }
        int semi = contentType.indexOf(';');
        // Only the part before ';' counts, trimmed and lowercased: " Text/HTML; charset=UTF-8"
        // matches "text/html". The pilot's own types are compared as given, so they must be
        // lowercase.
        String type = (semi < 0 ? contentType : contentType.substring(0, semi)).trim().toLowerCase();
        for (int i = 0; i < contentTypes.length; i++) {
            String t = contentTypes[i];
            if (t.equals(type)
                || (t.endsWith("/*") && type.startsWith(t.substring(0, t.length() - 1)))) {
                return true;
            }
        }
        return false;
    }

    /** A new pilot, or null when the class cannot be loaded or made. */
    Pilot createPilot() {
        try {
            // Each call makes a new pilot; the class needs a no-argument constructor this code may
            // call.
            return (Pilot) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            if (Debug.trace) Debug.trace("No pilot " + className + ": " + ex);
        } catch (LinkageError ex) {
            if (Debug.trace) Debug.trace("No pilot " + className + ": " + ex);
        }
        return null;
    }
}
