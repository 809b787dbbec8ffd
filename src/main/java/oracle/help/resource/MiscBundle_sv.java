/*
 * Provides the Swedish text for the same edit, find, location, favorites, glossary, cancel and
 * external-browser keys as a ListResourceBundle. A Swedish locale passed to
 * ResourceBundle.getBundle with base name oracle.help.resource.MiscBundle selects this class
 * through its _sv suffix, and the base class fills its lookup from getContents. Keys not listed
 * fall through to the parent bundle, and getString throws MissingResourceException once no bundle
 * in the chain has the key.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * Needs its public no-argument constructor, the implicit one here, so that
 * ResourceBundle.getBundle can instantiate it reflectively.
 */
public class MiscBundle_sv extends ListResourceBundle
{

  public Object[][] getContents()
  {
    // Gives the caller this instance's own array, not a copy.
    return _contents;
  }
  
  /**
   * Swedish letters such as å, ä and ö appear as raw characters, so the compiler's source encoding
   * must match the file's to keep them intact. location.goto maps to the plain "OK", while many
   * other labels keep an & before one letter. getString returns that & as part of the text, e.g.
   * "St&äng" for find.close.
   */
  private Object _contents[][] =
  {
    // Edit menu strings  
    { "edit.title",                       "&Redigera"    },
    { "edit.copy",                        "&Kopiera"  },
    { "edit.fontSize",                    "Teckensnitts&storlek"  },
    { "edit.increase",                    "&Öka"  },
    { "edit.decrease",                    "&Minska"  },
    { "edit.selectAll",                   "Välj &alla"  },
    { "edit.find",                        "&Sök"  },          
    { "edit.zoomin",                      "Zooma in" },           
    { "edit.zoomout",                     "Zooma ut" },           
      
    // Find dialog strings  
    { "find.title",                       "Sök" },               
    { "find.prompt",                      "Sök &efter:"   },                
    { "find.case",                        "&Skiftlägeskänslig"  },              
    { "find.backwards",                   "Sök &bakåt"  },      
    { "find.direction",                   "Riktning"  },    
    { "find.finished",                    "Sökningen har avslutats." },
    { "find.up",                          "&Upp" },                        
    { "find.down",                        "&Ned" },                        
    { "find.next",                        "Sök efter &nästa" }, 
    { "find.mark",                        "&Markera allt" }, 
    { "find.close",                       "St&äng" },                        
      
    // Go to Location dialog strings  
    { "location.prompt",                  "Plats:" },              
    { "location.goto",                    "OK" },                 
          
    // Add to favorites 
    { "addfavoriteitem.addtofavorites",       "Lägg &till i favoriter" },   
    { "addfavoriteitem.addtofavoritesdot",    "Lägg till &i favoriter..." },   
    { "addfavoriteitem.topicname",            "&Avsnittsnamn:" },    
    { "addfavoriteitem.createin",             "&Skapa i:" },    
    { "addfavoriteitem.rename",               "Ändra namn" },   
    { "addfavoriteitem.renamedot",            "&Ändra namn..." },   
    { "addfavoriteitem.delete",               "&Ta bort" },   
    { "addfavoriteitem.newfolder",            "Ny mapp" },   
    { "addfavoriteitem.newfolderdot",         "&Ny mapp..." },   
    { "addfavoriteitem.foldername",           "&Mappnamn:" },    
    { "addfavoriteitem.favorites",            "Favoriter" },    
    { "addfavoriteitem.nolongerexists",       "Favoritposten finns inte längre. Vill du ta bort den?" },
    
    { "icebrowser.untitleddocument",          "Namnlöst dokument"},

    { "glossary.glossary",                    "Ordlista"},		
    { "cancel",                               "&Avbryt"},
		// External browser launcher
    { "external.errordialogtitle",            "Meddelande" },
    { "external.errormessage",                "Kan inte starta extern webbläsare på den aktuella plattformen" }
  };
}
