/*
 * Provides menu labels and toolbar tooltip text for the ja locale through ListResourceBundle,
 * chosen by the _ja suffix. Menu values put the ampersand-marked letter in parentheses after the
 * label, and tooltip values carry none. getContents passes the single array to the superclass,
 * which builds its lookup map from it once.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

public class MenuLabels_ja extends ListResourceBundle
{
	/**
	 * Returns the field without copying it. The superclass does not call this again after its
	 * first lookup, so changing the array afterwards has no effect on lookups.
	 */
	public Object[][] getContents()
	{
		return _contents;
	}

  /**
   * Several menu values share a marker letter: &F appears on menu.File, menu.Forward and
   * menu.Find, and &T appears on menu.PrintTree and menu.Tools. menu.PrintTopic and
   * menu.PrintTopics differ only in their markers, &P and &S.
   */
  private Object[][] _contents =
  {
    {"menu.separator", "-"},
    {"menu.File", "\u30d5\u30a1\u30a4\u30eb(&F)"},
    {"menu.Display", "\u8868\u793a(&D)"},
    {"menu.Display_New", "\u65b0\u898f\u30a6\u30a3\u30f3\u30c9\u30a6\u3067\u8868\u793a(&N)"},
    {"menu.PrintTree", "\u30c4\u30ea\u30fc\u306e\u5370\u5237(&T)"},
    {"menu.PrintTopic", "\u30c8\u30d4\u30c3\u30af\u306e\u5370\u5237(&P)"},
    {"menu.PrintTopics", "\u30c8\u30d4\u30c3\u30af\u306e\u5370\u5237(&S)"},
    {"menu.Close", "\u9589\u3058\u308b(&C)"},
    {"menu.Exit", "\u7d42\u4e86(&X)"},
    {"menu.View", "\u8868\u793a(&V)"},
    {"menu.Go", "\u79fb\u52d5(&G)"},
    {"menu.Back", "\u623b\u308b(&B)"},
    {"menu.Forward", "\u9032\u3080(&F)"},
    {"menu.Tools", "\u30c4\u30fc\u30eb(&T)"},
    {"menu.Find", "\u691c\u7d22(&F)"},
    {"menu.Dock", "\u30c9\u30c3\u30ad\u30f3\u30b0(&K)"},
    {"menu.Undock", "\u30c9\u30c3\u30ad\u30f3\u30b0\u89e3\u9664(&U)"},
    {"menu.Navigator", "\u30ca\u30d3\u30b2\u30fc\u30bf"},
    {"menu.Preferences", "\u30d7\u30ea\u30d5\u30a1\u30ec\u30f3\u30b9..."},
    {"menu.Help", "\u30d8\u30eb\u30d7(&H)"},
    {"menu.HelpOnHelp", "\u30d8\u30eb\u30d7\u306b\u95a2\u3059\u308b\u30d8\u30eb\u30d7..."},
    {"menu.About", "\u30d0\u30fc\u30b8\u30e7\u30f3\u60c5\u5831..."},
    {"toolbar.Display.tooltip", "\u8868\u793a"},
    {"toolbar.Display_New.tooltip", "\u65b0\u3057\u3044\u30a6\u30a3\u30f3\u30c9\u30a6\u3067\u8868\u793a"},
    {"toolbar.Navigator.tooltip", "\u30ca\u30d3\u30b2\u30fc\u30bf"},
    {"toolbar.Back.tooltip", "\u623b\u308b"},
    {"toolbar.Forward.tooltip", "\u9032\u3080"},
    {"toolbar.PrintTopic.tooltip", "\u30c8\u30d4\u30c3\u30af\u306e\u5370\u5237"},
    {"toolbar.Dock.tooltip", "\u30c9\u30c3\u30ad\u30f3\u30b0"},
    {"toolbar.Undock.tooltip", "\u30c9\u30c3\u30ad\u30f3\u30b0\u89e3\u9664"}
  };
}
