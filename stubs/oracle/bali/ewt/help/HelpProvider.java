// Replaces the outside interface oracle.bali.ewt.help.HelpProvider; only the members the project
// has are here.
package oracle.bali.ewt.help;

import java.awt.Component;

/**
 * Something that can show help: oracle.help.Help is one. Components name their help through
 * HelpUtils.
 */
public interface HelpProvider {

    /**
     * Shows the topic helpID of the help set (a book), or the provider's default help when either
     * is null. The component is the one help was asked for.
     */
    void showHelp(Object helpSet, String helpID, Component component);

    /**
     * Shows the help a component is tagged with (HelpUtils.getHelpID and getHelpSet), or the
     * provider's default help when it has none.
     */
    void showHelp(Component component);
}
