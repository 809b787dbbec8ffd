/*
 * Supplies menu labels and toolbar tooltips for the nl locale as a ListResourceBundle found by the
 * _nl class-name suffix. Values are plain literals with the ampersand written inline before the
 * marked letter, and getContents returns the one array for the superclass to index.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

public class MenuLabels_nl extends ListResourceBundle
{
	public Object[][] getContents()
	{
		return _contents;
	}

  /**
   * Tooltip values repeat the menu text without the ampersand, for example menu.Dock
   * "&Aankoppelen" against toolbar.Dock.tooltip "Aankoppelen". Keeping the key names identical to
   * the other MenuLabels bundles lets one lookup serve every locale.
   */
  private Object[][] _contents =
  {
    {"menu.separator", "-"},
    {"menu.File", "&Bestand"},
    {"menu.Display", "&Weergeven"},
    {"menu.Display_New", "Weergeven in &nieuw venster"},
    {"menu.PrintTree", "&Boomstructuur afdrukken"},
    {"menu.PrintTopic", "&Topic afdrukken"},
    {"menu.PrintTopics", "Topic&s afdrukken"},
    {"menu.Close", "&Sluiten"},
    {"menu.Exit", "&Afsluiten"},
    {"menu.View", "Beel&d"},
    {"menu.Go", "&Uitvoeren"},
    {"menu.Back", "&Terug"},
    {"menu.Forward", "&Vooruit"},
    {"menu.Tools", "E&xtra"},
    {"menu.Find", "&Zoeken"},
    {"menu.Dock", "&Aankoppelen"},
    {"menu.Undock", "&Loskoppelen"},
    {"menu.Navigator", "Navigator"},
    {"menu.Preferences", "Voorkeuren..."},
    {"menu.Help", "&Help"},
    {"menu.HelpOnHelp", "Help over Help..."},
    {"menu.About", "Info..."},
    {"toolbar.Display.tooltip", "Weergeven"},
    {"toolbar.Display_New.tooltip", "Weergeven in nieuw venster"},
    {"toolbar.Navigator.tooltip", "Navigator"},
    {"toolbar.Back.tooltip", "Terug"},
    {"toolbar.Forward.tooltip", "Vooruit"},
    {"toolbar.PrintTopic.tooltip", "Topic afdrukken"},
    {"toolbar.Dock.tooltip", "Aankoppelen"},
    {"toolbar.Undock.tooltip", "Loskoppelen"}
  };
}
