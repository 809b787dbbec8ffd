package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * English menu and toolbar labels: the base bundle of the name oracle.help.resource.MenuLabels
 * and the parent of every MenuLabels_xx class, whose keys must line up with these.
 */
public class MenuLabels extends ListResourceBundle
{
  /**
   * Returns the array without copying it.
   */
  public Object[][] getContents()
  {
    // ListResourceBundle turns these rows into its lookup table once, on first access. A null key
    // or value makes that fail with NullPointerException, and a repeated key keeps the later
    // label. Entries with no "&" have no mnemonic.
    return _contents;
  }

  /**
   * The character after "&" is the mnemonic. Within one menu, labels do not share a mnemonic
   * letter.
   */
  private Object[][] _contents =
  {
    {"menu.separator", "-"},
    {"menu.File", "&File"},
    {"menu.Display", "&Display"},
    {"menu.Display_New", "Display in &New Window"},
    {"menu.PrintTree", "Print T&ree"},
    {"menu.PrintTopic", "&Print Topic"},
    {"menu.PrintTopics", "Print Topic&s"},
    {"menu.Close", "&Close"},
    {"menu.Exit", "E&xit"},
    {"menu.View", "&View"},
    {"menu.Go", "&Go"},
    {"menu.Back", "&Back"},
    {"menu.Forward", "&Forward"},
    {"menu.Tools", "&Tools"},
    {"menu.Find", "&Find"},
    {"menu.Dock", "&Dock"},
    {"menu.Undock", "&Undock"},
    {"menu.Navigator", "Navigator"},
    {"menu.Preferences", "Preferences..."},
    {"menu.Help", "&Help"},
    {"menu.HelpOnHelp", "Help on Help..."},
    {"menu.About", "About..."},
    {"toolbar.Display.tooltip", "Display"},
    {"toolbar.Display_New.tooltip", "Display in New Window"},
    {"toolbar.Navigator.tooltip", "Navigator"},
    {"toolbar.Back.tooltip", "Back"},
    {"toolbar.Forward.tooltip", "Forward"},
    {"toolbar.PrintTopic.tooltip", "Print Topic"},
    {"toolbar.Dock.tooltip", "Dock"},
    {"toolbar.Undock.tooltip", "Undock"}
  };
}
