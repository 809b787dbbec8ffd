/*
 * Supplies Dutch labels and messages, keyed by dotted names such as edit.find or
 * addfavoriteitem.delete, through the ListResourceBundle mechanism. For a Dutch locale,
 * ResourceBundle.getBundle on base name oracle.help.resource.MiscBundle resolves to this class by
 * its _nl suffix and reads the pairs from getContents. Its keys match those of the Greek,
 * Portuguese and Swedish bundles, so for Dutch none of these keys has to be taken from the parent
 * bundle.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * Must stay public with a usable no-argument constructor, because ResourceBundle.getBundle
 * instantiates bundle classes reflectively through it.
 */
public class MiscBundle_nl extends ListResourceBundle
{

  /**
   * Called by the ListResourceBundle base class, which builds its key lookup from the returned
   * pairs. The array returned is the field, not a copy.
   */
  public Object[][] getContents()
  {
    return _contents;
  }
  
  /**
   * Keys are case-sensitive and must match the caller's strings exactly; for example,
   * getString("find.next") returns "Volgende &zoeken", keeping the & as stored. The plain cancel
   * key has no dotted prefix, unlike the others. Keys ending in "dot", such as
   * addfavoriteitem.renamedot, carry a label ending in "..." beside their plain variant.
   */
  private Object _contents[][] =
  {
    // Edit menu strings  
    { "edit.title",                       "&Bewerken"    },
    { "edit.copy",                        "&Kopiëren"  },
    { "edit.fontSize",                    "Lettert&ypegrootte"  },
    { "edit.increase",                    "&Vergroten"  },
    { "edit.decrease",                    "Ver&kleinen"  },
    { "edit.selectAll",                   "&Alles selecteren"  },
    { "edit.find",                        "&Zoeken"  },         
    { "edit.zoomin",                      "Inzoomen" },           
    { "edit.zoomout",                     "Uitzoomen" },           
      
    // Find dialog strings  
    { "find.title",                       "Zoeken" },               
    { "find.prompt",                      "&Zoeken naar:"   },                
    { "find.case",                        "&Hoofdlettergevoelig"  },              
    { "find.backwards",                   "&Achteruit zoeken"  },      
    { "find.direction",                   "Richting"  },    
    { "find.finished",                    "Het topic is opgezocht." },
    { "find.up",                          "&Omhoog" },                        
    { "find.down",                        "&Omlaag" },                        
    { "find.next",                        "Volgende &zoeken" },             
    { "find.mark",                        "Alles &markeren" }, 
    { "find.close",                       "S&luiten" },                        
      
    // Go to Location dialog strings  
    { "location.prompt",                    "Locatie:" },              
    { "location.goto",                      "Uitvoeren" },                 
          
    // Add to favorites 
    { "addfavoriteitem.addtofavorites",       "Aan &favorieten toevoegen" },   
    { "addfavoriteitem.addtofavoritesdot",    "Aan &favorieten toevoegen..." },   
    { "addfavoriteitem.topicname",            "&Naam topic:" },    
    { "addfavoriteitem.createin",             "&Aanmaken in:" },    
    { "addfavoriteitem.rename",               "Hernoemen" },   
    { "addfavoriteitem.renamedot",            "&Hernoemen..." },   
    { "addfavoriteitem.delete",               "&Verwijderen" },   
    { "addfavoriteitem.newfolder",            "Nieuwe map" },   
    { "addfavoriteitem.newfolderdot",         "Nie&uwe map..." },   
    { "addfavoriteitem.foldername",           "&Mapnaam:" },    
    { "addfavoriteitem.favorites",            "Favorieten" },   
    { "addfavoriteitem.nolongerexists",       "Het favoriete item bestaat niet meer. Wilt u de favoriet verwijderen?" },
    
    // Built-in browser default title
    { "icebrowser.untitleddocument",          "Naamloos document"},

    { "glossary.glossary",                    "Woordenlijst"},
			
    { "cancel",                               "&Annuleren"},		
    // External browser launcher
    { "external.errordialogtitle",            "Bericht" },
    { "external.errormessage",                "Het starten van een externe browser wordt niet ondersteund op het huidige platform." }
	
  };
}
