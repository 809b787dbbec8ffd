/*
 * Provides a ListResourceBundle of Dutch display strings for the navigators, windows, printing,
 * the link popup, the about box and version labels. ResourceBundle.getBundle selects it for a
 * Dutch locale under the base name oracle.help.resource.Generic. Keys not found here are looked up
 * in the parent bundle.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 *  Contains resource strings for navigators and popup windows.
 */
public class Generic_nl extends ListResourceBundle {
   
    /**
     *  Over-ride the inherited getContents method to return the mappings
     *  between strings and their localized representations for the Navigators
     *  and (some of) the Window classes.
     */
    @Override
    public Object[][] getContents() {
        // This returns the instance's own array rather than a copy. ListResourceBundle reads it
        // once to build its lookup, and all values must be non-null Strings for getString to work.
        return _contents;
    }

    private Object[][] _contents = {
     {"navigator.tocNavigator.default_label",
			    "Inhoud"},

    {"navigator.keywordNavigator.default_label",
			    "Index"},

    {"navigator.keywordNavigator.instruct",
			    "&Voer de eerste letters van een woord in"},

    {"navigator.keywordNavigator.select",
			    "&Selecteer een topic en klik op \'Openen\'"},

    {"navigator.keywordNavigator.open",
			    "&Openen"},

    {"navigator.keywordNavigator.topictitle",
			    "Topictitel"},

    {"navigator.keywordNavigator.source",
			    "Bron"},

    {"navigator.keywordNavigator.wordListSeparator",
			    ","},

    {"navigator.searchNavigator.default_label",
			    "Zoeken"},

    {"navigator.searchNavigator.fieldlabel",
			    "&Voer de woorden in die u wilt opzoeken"},

    {"navigator.searchNavigator.searchfor",
			    "Zoeken naar"},

    {"navigator.searchNavigator.search",
			    "&Zoeken"},

    {"navigator.searchNavigator.allwords",
			    "&Al deze woorden"},

    {"navigator.searchNavigator.anyword",
			    "&Een van deze woorden"},

    {"navigator.searchNavigator.boolean",
			    "Deze &Boole-uitdrukking"},

    {"navigator.searchNavigator.selectinfo",
			    "&Resultaten: selecteer een topic en klik op \'Openen\'"},

    {"navigator.searchNavigator.openbutton",
			    "&Openen"},

    {"navigator.searchNavigator.casesensitive",
			    "&Hoofdlettergevoelig"},

    {"navigator.searchNavigator.untitledDocument",
		            "Naamloos document"},
    
                    
    {"navigator.searchNavigator.rank",
			    "Rang"},

    {"navigator.searchNavigator.topictitle",
			    "Topictitel"},

    {"navigator.searchNavigator.source",
			    "Bron"},

    {"navigator.searchNavigator.searchfailed",
			    "Er zijn geen topics gevonden"},

    {"navigator.searchNavigator.inprogress",
			    "Zoekbewerking wordt uitgevoerd .."},

    {"navigator.searchNavigator.searching",
			    "Bezig met zoeken..."},

    {"navigator.searchNavigator.stopsearch",
			    "Stoppen"},

    {"navigator.searchNavigator.foundtopics",
			    "%d topics gevonden"},

    {"defaultNavigatorWindow.title",
			    "Help-navigator"},

    {"defaultTopicWindow.title",
			    "Venster \'Help-topic\'"},

    {"topicDisplay.browserTopicPrinter.title",
			    "Topics worden afgedrukt..."},
 
    {"topicDisplay.browserTopicPrinter.label",
			    "Bezig met afdrukken van:  "},

    {"topicDisplay.browserTopicPrinter.cancel",
			    "&Annuleren"},

    {"topicDisplay.aLinkPopup.title",
			    "Gevonden topics"},

    {"topicDisplay.aLinkPopup.prompt",
			    "&Selecteer een topic en klik op \'Weergeven\'"},

    {"topicDisplay.aLinkPopup.display",
			    "&Weergeven"},

    {"topicDisplay.aLinkPopup.cancel",
			    "&Annuleren"},

    {"topicDisplay.aLinkPopup.notopics",
			    "Er zijn geen topics gevonden"},

    {"aboutbox.title",
			    "Info over Help"},

    {"aboutbox.namestring",
			    "Oracle Help voor Java"},

    {"aboutbox.copyright.pattern",
			    "Copyright (c) 1995-{0}, Oracle."},

    {"aboutbox.ok",
			    "&OK"},

    {"version.start",
			    "Versie"},

    {"version.development",
			    "Ontwikkeling"},

    {"version.prealpha",
			    "Pre-alfa"},

    {"version.alpha",
			    "Alfa"},

    {"version.beta",
			    "B\u00e8ta"},

    {"version.limited",
			    "Beperkte productie"},

    {"version.production",
			    "Productie"},

    {"helponhelp.title",
                    "Help over Help"},

	{"cshmanager.popuptext",
			    "Help"},

    {"navigator.glossaryNavigator.default_label",
        		"Woordenlijst"},

    {"navigator.favoritesNavigator.default_label",
       		    "Favorieten"}


    };
}
