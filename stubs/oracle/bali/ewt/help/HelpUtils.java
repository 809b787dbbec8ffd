// Replaces the outside class oracle.bali.ewt.help.HelpUtils; only the members the project calls
// are here.
package oracle.bali.ewt.help;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Reads the context help a component is tagged with. A Swing component is tagged through its
 * client properties: "helpID" holds the topic ID (a String) and "helpSet" the help set (a Book)
 * the ID belongs to. A component without a tag uses the nearest tagged ancestor's.
 */
public final class HelpUtils {

    private HelpUtils() {
    }

    /** Returns the topic ID of the component or its nearest tagged ancestor, or null. */
    public static String getHelpID(Component component) {
        Object id = _findProperty(component, HELP_ID);
        return (id != null) ? id.toString() : null;
    }

    /** Returns the help set of the component or its nearest tagged ancestor, or null. */
    public static Object getHelpSet(Component component) {
        return _findProperty(component, HELP_SET);
    }

    private static Object _findProperty(Component component, String key) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof JComponent) {
                Object value = ((JComponent) c).getClientProperty(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    private static final String HELP_ID = "helpID";
    private static final String HELP_SET = "helpSet";
}
