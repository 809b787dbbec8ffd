package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * English strings for the edit menu, the find, location and favourites dialogs, the built-in
 * browser and the external browser launcher: the base bundle of the name
 * oracle.help.resource.MiscBundle, parent of every MiscBundle_xx class.
 */
public class MiscBundle extends ListResourceBundle
{
  /**
   * Hands back the shared array; ListResourceBundle reads it once, on first use.
   */
  public Object[][] getContents()
  {
    // Each bundle instance holds its own array in an instance field. When the lookup is built, a
    // repeated key silently keeps its last value, and a null key or value throws
    // NullPointerException. A key missing here and in the MiscBundle_xx child makes getString
    // throw MissingResourceException. Labels without "&", such as find.title or edit.zoomin, get
    // no mnemonic. When a key has a "dot" twin, the two values should be changed together.
    return _contents;
  }

  /**
   * Keys ending in "dot" are the same label as their plain key plus a trailing "...". A "&"
   * marks the mnemonic of the following character.
   */
  private Object[][] _contents =
  {
    // Edit menu strings
    { "edit.title",                       "&Edit" },
    { "edit.copy",                        "&Copy" },
    { "edit.fontSize",                    "Font Si&ze" },
    { "edit.increase",                    "&Increase" },
    { "edit.decrease",                    "&Decrease" },
    { "edit.selectAll",                   "Select &All" },
    { "edit.find",                        "&Find" },
    { "edit.zoomin",                      "Zoom In" },
    { "edit.zoomout",                     "Zoom Out" },

    // Find dialog strings
    { "find.title",                       "Find" },
    { "find.prompt",                      "Fi&nd what:" },
    { "find.case",                        "Match &case" },
    { "find.backwards",                   "Search &backwards" },
    { "find.direction",                   "Direction" },
    { "find.finished",                    "Finished searching the topic." },
    { "find.up",                          "&Up" },
    { "find.down",                        "&Down" },
    { "find.next",                        "&Find Next" },
    { "find.mark",                        "&Mark All" },
    { "find.close",                       "C&lose" },

    // Go to Location dialog strings
    { "location.prompt",                  "Location:" },
    { "location.goto",                    "Go To" },

    // Add to favorites
    { "addfavoriteitem.addtofavorites",     "Add to &Favorites" },
    { "addfavoriteitem.addtofavoritesdot",  "Add to &Favorites..." },
    { "addfavoriteitem.topicname",          "&Topic name:" },
    { "addfavoriteitem.createin",           "&Create in:" },
    { "addfavoriteitem.rename",             "Rename" },
    { "addfavoriteitem.renamedot",          "&Rename..." },
    { "addfavoriteitem.delete",             "&Delete" },
    { "addfavoriteitem.newfolder",          "New Folder" },
    { "addfavoriteitem.newfolderdot",       "&New Folder..." },
    { "addfavoriteitem.foldername",         "&Folder name:" },
    { "addfavoriteitem.favorites",          "Favorites" },
    { "addfavoriteitem.nolongerexists",     "The favorite item no longer exists. Do you want to delete the favorite?" },

    // Built-in browser default title
    { "icebrowser.untitleddocument",        "Untitled Document" },

    { "glossary.glossary",                  "Glossary" },

    { "cancel",                             "&Cancel" },
    // External browser launcher
    { "external.errordialogtitle",          "Message" },
    { "external.errormessage",              "Launching an external browser is not supported on the current platform." }
  };
}
