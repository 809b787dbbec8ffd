/*
 * Provides the Greek user-interface text for edit-menu, find-dialog, go-to-location, favorites,
 * glossary, cancel and external-browser labels as a ListResourceBundle. ResourceBundle.getBundle
 * with base name oracle.help.resource.MiscBundle and a Greek locale picks this class by its _el
 * suffix. The base class then asks getContents for the key/value pairs and answers getString
 * lookups from them. A key not listed here is looked up in the parent bundle of the chain instead.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * Declares no constructor, so ResourceBundle.getBundle uses the implicit public no-argument one
 * when it creates the class by name. Adding only constructors that take parameters would stop that
 * loading.
 */
public class MiscBundle_el extends ListResourceBundle
{

  public Object[][] getContents()
  {
    // Hands back the instance field itself, not a copy, so the caller receives the same array rows
    // this object holds.
    return _contents;
  }
  
  /**
   * Each row is a key followed by its value, both Strings. The Greek text is typed as raw
   * characters, so javac must read this file in an encoding that covers Greek, or the stored
   * values come out altered. An ampersand stays in the value: getString("edit.copy") returns
   * "Αντι&γραφή" with the & intact, and any meaning given to it is up to the caller.
   */
  private Object _contents[][] =
  {
    // Edit menu strings  
    { "edit.title",                       "&Επεξεργασία"    },
    { "edit.copy",                        "Αντι&γραφή"  },
    { "edit.fontSize",                    "Μέγεθος &γραμματοσειράς"  },
    { "edit.increase",                    "Αύ&ξηση"  },
    { "edit.decrease",                    "Μεί&ωση"  },
    { "edit.selectAll",                   "Επιλογή όλ&ων"  },
    { "edit.find",                        "Εύ&ρεση"  },      
    { "edit.zoomin",                      "Μεγέθυνση" },           
    { "edit.zoomout",                     "Σμίκρυνση" },           
      
    // Find dialog strings  
    { "find.title",                       "Εύρεση" },               
    { "find.prompt",                      "&Εύρεση του:"   },                
    { "find.case",                        "&Διάκριση πεζών/κεφαλαίων"  },              
    { "find.backwards",                   "Ανα&ζήτηση προς τα πίσω"  },      
    { "find.direction",                   "Κατεύθυνση"  },    
    { "find.finished",                    "Η αναζήτηση του θέματος ολοκληρώθηκε." },
    { "find.up",                          "Πά&νω" },                        
    { "find.down",                        "Κά&τω" },                        
    { "find.next",                        "Εύρεσ&η επομένου" },             
    { "find.mark",                        "Ση&μείωση όλων" }, 
    { "find.close",                       "&Κλείσιμο" },                        
      
    // Go to Location dialog strings  
    { "location.prompt",                    "Θέση:" },              
    { "location.goto",                      "Μετάβαση" },                 
          
    // Add to favorites 
    { "addfavoriteitem.addtofavorites",       "Προσθή&κη στα αγαπημένα" },   
    { "addfavoriteitem.addtofavoritesdot",    "Προσθή&κη στα αγαπημένα..." },   
    { "addfavoriteitem.topicname",            "Όνομα &θέματος:" },    
    { "addfavoriteitem.createin",             "&Δημιουργία σε:" },    
    { "addfavoriteitem.rename",               "Μετονομασία" },   
    { "addfavoriteitem.renamedot",            "&Μετονομασία..." },   
    { "addfavoriteitem.delete",               "&Διαγραφή" },   
    { "addfavoriteitem.newfolder",            "Νέος φάκελος" },   
    { "addfavoriteitem.newfolderdot",         "&Νέος φάκελος..." },   
    { "addfavoriteitem.foldername",           "Όνομα φα&κέλου:" },    
    { "addfavoriteitem.favorites",            "Αγαπημένα" },   
    { "addfavoriteitem.nolongerexists",       "Αυτό το στοιχείο αγαπημένων δεν υπάρχει πλέον. Θέλετε να το διαγράψετε;" },
    
    // Built-in browser default title
    { "icebrowser.untitleddocument",          "Ανώνυμο έγγραφο"},

    { "glossary.glossary",                    "Γλωσσάριο"},
    
		{ "cancel",                               "Ά&κυρο"},
		
		// External browser launcher
		{ "external.errordialogtitle",            "Μήνυμα" },
		{ "external.errormessage",                "Η εκκίνηση εξωτερικού προγράμματος περιήγησης δεν υποστηρίζεται στην τρέχουσα πλατφόρμα" }
  };
}
