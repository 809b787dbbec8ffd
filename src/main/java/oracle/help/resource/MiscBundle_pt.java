/*
 * Defines Portuguese strings for the edit menu, find dialog, location prompt, favorites handling,
 * glossary, cancel button and external-browser error as a ListResourceBundle.
 * ResourceBundle.getBundle with base name oracle.help.resource.MiscBundle and a Portuguese locale
 * resolves to this class by its _pt suffix. That includes a country variant such as pt_BR when no
 * more specific bundle exists. getContents supplies the pairs, and lookups for keys missing here
 * continue to the parent bundle.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * Relies on the implicit public no-argument constructor, which is what ResourceBundle.getBundle
 * calls when it loads this class by name.
 */
public class MiscBundle_pt extends ListResourceBundle
{

  public Object[][] getContents()
  {
    // Returns the field itself rather than a fresh array, so every call yields the same rows.
    return _contents;
  }
  
  /**
   * Accented letters are written as Unicode escape sequences, which javac turns into the real
   * characters before compiling. These values therefore come out the same whatever source encoding
   * the build uses, so the entry for find.direction is stored as "Direção". As in the other
   * bundles, the & marker is kept inside the returned text, e.g. "&Fechar" for find.close.
   */
  private Object _contents[][] =
  {
    // Edit menu strings  
    { "edit.title",                       "&Editar"    },
    { "edit.copy",                        "&Copiar"  },
    { "edit.fontSize",                    "&Tamanho do Tipo de Letra"  },
    { "edit.increase",                    "&Aumentar"  },
    { "edit.decrease",                    "&Diminuir"  },
    { "edit.selectAll",                   "Selecion&ar Todos"  },
    { "edit.find",                        "E&ncontrar"  },          
    { "edit.zoomin",                      "Aproximar" },           
    { "edit.zoomout",                     "Afastar" },           
      
    // Find dialog strings  
    { "find.title",                       "Encontrar" },               
    { "find.prompt",                      "E&ncontrar:"   },                
    { "find.case",                        "Sens\u00edvel a mai\u00fas&culas/min\u00fasculas"  },              
    { "find.backwards",                   "P&esquisar para tr\u00e1s"  },      
    { "find.direction",                   "Dire\u00e7\u00e3o"  },    
    { "find.finished",                    "A pesquisa do t\u00f3pico foi conclu\u00edda." },
    { "find.up",                          "&Cima" },                        
    { "find.down",                        "Para &Baixo" },                        
    { "find.next",                        "Encontrar &Seguinte" },             
    { "find.mark",                        "&Marcar Todos" }, 
    { "find.close",                       "&Fechar" },                        
      
    // Go to Location dialog strings  
    { "location.prompt",                  "Localiza\u00e7\u00e3o:" },              
    { "location.goto",                    "Ir" },                 
          
    // Add to favorites 
    { "addfavoriteitem.addtofavorites",       "Acrescentar aos Favori&tos" },   
    { "addfavoriteitem.addtofavoritesdot",    "Acrescentar aos Favori&tos..." },   
    { "addfavoriteitem.topicname",            "Nome do &t\u00f3pico:" },    
    { "addfavoriteitem.createin",             "&Criar em:" },    
    { "addfavoriteitem.rename",               "Renomear" },   
    { "addfavoriteitem.renamedot",            "&Renomear..." },   
    { "addfavoriteitem.delete",               "&Apagar" },   
    { "addfavoriteitem.newfolder",            "Nova Pasta" },   
    { "addfavoriteitem.newfolderdot",         "&Nova Pasta..." },   
    { "addfavoriteitem.foldername",           "N&ome da pasta:" },    
    { "addfavoriteitem.favorites",            "Favoritos" },    
    { "addfavoriteitem.nolongerexists",       "O item favorito j\u00e1 n\u00e3o existe. Pretende apag\u00e1-lo?" },
    
    // Built-in browser default title
    { "icebrowser.untitleddocument",          "Documento sem T\u00edtulo"},

    { "glossary.glossary",                    "Gloss\u00e1rio"},		
    { "cancel",                               "&Cancelar"},
    
    // External browser launcher
    { "external.errordialogtitle",            "Mensagem" },
    { "external.errormessage",                "O lan\u00e7amento do navegador externo n\u00e3o \u00e9 suportado na plataforma atual" }
  };
}
