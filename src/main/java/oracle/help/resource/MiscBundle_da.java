/*
 * Provides da-locale strings for edit and find commands, the location field, the favorites dialog,
 * the glossary, a shared cancel button and an external-browser error message, served through
 * ListResourceBundle under the _da suffix. Several keys come in pairs whose "dot" variant ends in
 * "...", such as rename and renamedot, newfolder and newfolderdot, and addtofavorites and
 * addtofavoritesdot. getContents hands the array to the superclass, which builds its lookup map
 * from it on first use.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

public class MiscBundle_da extends ListResourceBundle
{
	public Object[][] getContents()
	{
		return _contents;
	}

  /**
   * The top-level "cancel" key has no prefix, so a lookup must use exactly "cancel". A null value
   * in any row would make the superclass throw NullPointerException when it first loads the table.
   */
  private Object[][] _contents =
  {
    {"edit.title", "&Redig\u00e9r"},
    {"edit.copy", "&Kopi\u00e9r"},
    {"edit.fontSize", "&Skriftst\u00f8rrelse:"},
    {"edit.increase", "For\u00f8&g"},
    {"edit.decrease", "For&mindsk"},
    {"edit.selectAll", "V\u00e6lg &alle"},
    {"edit.find", "&Find"},
    {"edit.zoomin", "Zoom ind"},
    {"edit.zoomout", "Zoom ud"},
    {"find.title", "Find"},
    {"find.prompt", "S\u00f8g &efter:"},
    {"find.case", "&Forskel p\u00e5 store og sm\u00e5 bogstaver"},
    {"find.backwards", "S\u00f8g &tilbage"},
    {"find.direction", "Retning"},
    {"find.finished", "S\u00f8gningen i emnet er afsluttet."},
    {"find.up", "&Op"},
    {"find.down", "&Ned"},
    {"find.next", "&Find n\u00e6ste"},
    {"find.mark", "&Mark\u00e9r alle"},
    {"find.close", "&Luk"},
    {"location.prompt", "Lokation:"},
    {"location.goto", "Start"},
    {"addfavoriteitem.addtofavorites", "F\u00f8j &til Foretrukne"},
    {"addfavoriteitem.addtofavoritesdot", "F\u00f8j &til Foretrukne..."},
    {"addfavoriteitem.topicname", "&Emnenavn:"},
    {"addfavoriteitem.createin", "&Opret i:"},
    {"addfavoriteitem.rename", "Omd\u00f8b"},
    {"addfavoriteitem.renamedot", "&Omd\u00f8b..."},
    {"addfavoriteitem.delete", "&Slet"},
    {"addfavoriteitem.newfolder", "Ny mappe"},
    {"addfavoriteitem.newfolderdot", "&Ny mappe..."},
    {"addfavoriteitem.foldername", "&Mappenavn:"},
    {"addfavoriteitem.favorites", "Foretrukne"},
    {"addfavoriteitem.nolongerexists", "Det foretrukne emne findes ikke l\u00e6ngere. Vil du slette det?"},
    {"icebrowser.untitleddocument", "Ikke-navngivet dokument"},
    {"glossary.glossary", "Glossar"},
    {"cancel", "&Annull\u00e9r"},
    {"external.errordialogtitle", "Meddelelse"},
    {"external.errormessage", "Start af ekstern browser underst\u00f8ttes ikke p\u00e5 den aktuelle platform"}
  };
}
