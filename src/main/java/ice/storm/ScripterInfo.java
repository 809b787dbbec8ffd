package ice.storm;

import ice.debug.Debug;

/**
 * Names a scripter class and the language it runs, which is also the protocol of its code
 * locations (as in "javascript:..."). A disabled scripter is not made.
 */
public class ScripterInfo {

    private final String language;
    private final String className;
    /**
     * Checked at each createScripter, so disabling stops only scripters made later.
     */
    private boolean enabled = true;

    public ScripterInfo(String language, String className) {
        this.language = language;
        this.className = className;
    }

    public String getLanguage() {
        return language;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** A new scripter, or null when disabled or when the class cannot be loaded or made. */
    Scripter createScripter() {
        if (enabled) {
            try {
                // Loaded by name on each call; each call makes a new scripter.
                return (Scripter) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception ex) {
                if (Debug.ex) Debug.ex(ex);
            } catch (LinkageError ex) {
                if (Debug.ex) Debug.ex(ex);
            }
        }
        return null;
    }
}
