// Replaces the outside interface oracle.ewt.help.HelpProvider (the older EWT name of the help
// provider); only the members the project has are here.
package oracle.ewt.help;

import java.awt.Component;

/**
 * Something that can show help: oracle.help.Help is one.
 */
public interface HelpProvider {

    /**
     * Shows the topic helpID of the help set (a book), or the provider's default help when either
     * is null. The component is the one help was asked for.
     */
    void showHelp(Object helpSet, String helpID, Component component);

    /** Shows the help a component is tagged with, or the provider's default help. */
    void showHelp(Component component);
}
