/*
 * Holds the menu labels and toolbar tooltips for the iw locale as a ListResourceBundle, which
 * ResourceBundle.getBundle finds through the _iw class-name suffix. menu.* keys, including
 * menu.separator with the value "-", are paired with toolbar.*.tooltip keys, and the values are
 * Unicode-escaped. Many menu values carry an ampersand inside the text, which this class stores
 * unchanged. getContents exposes the array to the superclass, which indexes it into a map on first
 * lookup.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * Public, with the implicit no-argument constructor, so that the bundle loader can create it by
 * name.
 */
public class MenuLabels_iw extends ListResourceBundle
{
	public Object[][] getContents()
	{
		return _contents;
	}

  /**
   * The same 30 keys, 22 menu and 8 toolbar, appear in each MenuLabels bundle shown. A key added
   * to only one of them makes lookups for the other locales fall through to the parent bundle, and
   * they throw MissingResourceException if no bundle in the chain has it.
   */
  private Object[][] _contents =
  {
    {"menu.separator", "-"},
    {"menu.File", "&\u05e7\u05d5\u05d1\u05e5"},
    {"menu.Display", "&\u05ea\u05e6\u05d5\u05d2\u05d4"},
    {"menu.Display_New", "\u05d4\u05e6\u05d2 \u05d1&\u05d7\u05dc\u05d5\u05df \u05d7\u05d3\u05e9"},
    {"menu.PrintTree", "\u05d4&\u05d3\u05e4\u05e1 \u05e2\u05e5"},
    {"menu.PrintTopic", "\u05d4\u05d3&\u05e4\u05e1 \u05e0\u05d5\u05e9\u05d0"},
    {"menu.PrintTopics", "\u05d4\u05d3\u05e4\u05e1 \u05e0\u05d5&\u05e9\u05d0\u05d9\u05dd"},
    {"menu.Close", "&\u05e1\u05d2\u05d9\u05e8\u05d4"},
    {"menu.Exit", "&\u05d9\u05e6\u05d9\u05d0\u05d4"},
    {"menu.View", "\u05ea&\u05e6\u05d5\u05d2\u05d4"},
    {"menu.Go", "&\u05d1\u05d9\u05e6\u05d5\u05e2"},
    {"menu.Back", "\u05d4\u05e7\u05d5\u05d3&\u05dd"},
    {"menu.Forward", "&\u05d4\u05d1\u05d0"},
    {"menu.Tools", "&\u05db\u05dc\u05d9\u05dd"},
    {"menu.Find", "&\u05d7\u05d9\u05e4\u05d5\u05e9"},
    {"menu.Dock", "&\u05e2\u05d9\u05d2\u05d5\u05df"},
    {"menu.Undock", "&\u05d1\u05d9\u05d8\u05d5\u05dc \u05e2\u05d9\u05d2\u05d5\u05df"},
    {"menu.Navigator", "\u05db\u05dc\u05d9 \u05e0\u05d9\u05d5\u05d5\u05d8"},
    {"menu.Preferences", "\u05d4\u05e2\u05d3\u05e4\u05d5\u05ea..."},
    {"menu.Help", "&\u05e2\u05d6\u05e8\u05d4"},
    {"menu.HelpOnHelp", "\u05e2\u05d6\u05e8\u05d4 \u05e2\u05dc \u05e2\u05d6\u05e8\u05d4..."},
    {"menu.About", "\u05d0\u05d5\u05d3\u05d5\u05ea..."},
    {"toolbar.Display.tooltip", "\u05d4\u05e6\u05d2"},
    {"toolbar.Display_New.tooltip", "\u05d4\u05e6\u05d2 \u05d1\u05d7\u05dc\u05d5\u05df \u05d7\u05d3\u05e9"},
    {"toolbar.Navigator.tooltip", "\u05db\u05dc\u05d9 \u05e0\u05d9\u05d5\u05d5\u05d8"},
    {"toolbar.Back.tooltip", "\u05d7\u05d6\u05d5\u05e8"},
    {"toolbar.Forward.tooltip", "\u05e7\u05d3\u05d9\u05de\u05d4"},
    {"toolbar.PrintTopic.tooltip", "\u05d4\u05d3\u05e4\u05e1 \u05e0\u05d5\u05e9\u05d0"},
    {"toolbar.Dock.tooltip", "\u05e2\u05d9\u05d2\u05d5\u05df"},
    {"toolbar.Undock.tooltip", "\u05d1\u05d9\u05d8\u05d5\u05dc \u05e2\u05d9\u05d2\u05d5\u05df"}
  };
}
