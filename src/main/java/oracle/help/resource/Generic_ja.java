/*
 * Provides a ListResourceBundle of Japanese display strings, keyed by dotted names grouped by
 * screen: the contents, index, search and glossary navigators, the windows, printing, the link
 * popup, the about box, version labels and help-on-help. ResourceBundle.getBundle selects it for a
 * Japanese locale under the base name oracle.help.resource.Generic. Keys missing here are looked
 * up in the parent bundle, if any. Non-ASCII text is written with Unicode escapes so the source
 * stays ASCII.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 *  Contains resource strings for navigators and popup windows.  This
 *  is the japanese version of the resources.
 *
 *  <p>
 *  The ResourceBundle from which the string 
 *  constants are fetched is named: <br>
 *  <code> oracle/help/resource/Generic_ja.class. </code>
 */
 
public class Generic_ja extends ListResourceBundle {

    /**
     *  Over-ride the inherited getContents method to return the mappings
     *  between strings and their localized representations for the Navigators
     *  and (some of) the Window classes.
     */
    @Override
    public Object[][] getContents() {
        // ListResourceBundle calls this once and builds its key lookup from the pairs. The array
        // itself is returned, not a copy, so changes made by a caller would reach this bundle
        // instance. Every value is a String, which getString needs, and neither a key nor a value
        // may be null.
        return _contents;
    }

    private Object[][] _contents = {
     {"navigator.tocNavigator.default_label",
                    "\u76ee\u6b21"},

    {"navigator.keywordNavigator.default_label",
		    "\u7d22\u5f15"},

    {"navigator.keywordNavigator.instruct",
		    "\u6700\u521d\u306e2\u30013\u6587\u5b57\u3092\u5165\u529b\u3057\u307e\u3059(&E)"},

    {"navigator.keywordNavigator.select",
		    "\u9805\u76ee\u3092\u9078\u629e\u3057\u3066\u300c\u958b\u304f\u300d\u3092\u30af\u30ea\u30c3\u30af\u3057\u307e\u3059(&S)"},

    {"navigator.keywordNavigator.open",
                    "\u958b\u304f(&O)"},

    {"navigator.keywordNavigator.topictitle",
		    "\u30c8\u30d4\u30c3\u30af\u30fb\u30bf\u30a4\u30c8\u30eb"},

    {"navigator.keywordNavigator.source",
		    "\u30bd\u30fc\u30b9"},

    {"navigator.keywordNavigator.wordListSeparator",
		    ","},

    {"navigator.searchNavigator.default_label",
                    "\u691c\u7d22"},

    {"navigator.searchNavigator.fieldlabel",
                    "\u691c\u7d22\u3059\u308b\u7528\u8a9e\u3092\u5165\u529b\u3057\u307e\u3059(&E)"},

    {"navigator.searchNavigator.searchfor",
                    "\u30ad\u30fc\u30ef\u30fc\u30c9\u3067\u691c\u7d22"},

    {"navigator.searchNavigator.search",
                    "\u691c\u7d22(&S)"},

    {"navigator.searchNavigator.allwords",
                    "\u3059\u3079\u3066\u306e\u8a9e\u3092\u542b\u3080(&A)"},

    {"navigator.searchNavigator.anyword",
                    "\u3044\u305a\u308c\u304b\u306e\u8a9e\u3092\u542b\u3080(&N)"},

    {"navigator.searchNavigator.boolean",
                    "\u30d6\u30fc\u30eb\u5f0f(&B)"},

    {"navigator.searchNavigator.selectinfo",
                    "\u7d50\u679c: \u9805\u76ee\u3092\u9078\u629e\u3057\u3066\u300c\u958b\u304f\u300d\u3092\u30af\u30ea\u30c3\u30af\u3057\u307e\u3059(&R)"},

    {"navigator.searchNavigator.openbutton",
                    "\u958b\u304f(&O)"},

    {"navigator.searchNavigator.casesensitive",
                    "\u5927/\u5c0f\u6587\u5b57\u306e\u533a\u5225(&C)"},

    {"navigator.searchNavigator.untitledDocument",
		    "\u7121\u984c\u306e\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8"},
    

    {"navigator.searchNavigator.rank",
		    "\u9806\u756a"},

    {"navigator.searchNavigator.topictitle",
		    "\u30c8\u30d4\u30c3\u30af\u30fb\u30bf\u30a4\u30c8\u30eb"},

    {"navigator.searchNavigator.source",
		    "\u30bd\u30fc\u30b9"},

    {"navigator.searchNavigator.searchfailed",
                    "\u9805\u76ee\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093"},

    {"navigator.searchNavigator.inprogress",
                    "\u691c\u7d22\u4e2d .."},

    {"navigator.searchNavigator.searching",
                    "\u691c\u7d22\u3057\u3066\u3044\u307e\u3059..."},

    {"navigator.searchNavigator.stopsearch",
                    "\u4e2d\u6b62"},

    {"navigator.searchNavigator.foundtopics",
		    "%d\u500b\u306e\u9805\u76ee\u304c\u898b\u3064\u304b\u308a\u307e\u3057\u305f"},

    {"defaultNavigatorWindow.title",
                    "\u30d8\u30eb\u30d7\u30fb\u30ca\u30d3\u30b2\u30fc\u30bf"},

    {"defaultTopicWindow.title",
                    "\u9805\u76ee\u306e\u691c\u7d22\u30a6\u30a3\u30f3\u30c9\u30a6"},

    {"topicDisplay.browserTopicPrinter.title",
		    "\u9805\u76ee\u306e\u5370\u5237..."},
 
    {"topicDisplay.browserTopicPrinter.label",
                    "\u5370\u5237:  "},

    {"topicDisplay.browserTopicPrinter.cancel",
                    "\u53d6\u6d88(&C)"},

    {"topicDisplay.aLinkPopup.title",
                    "\u9805\u76ee\u304c\u898b\u3064\u304b\u308a\u307e\u3057\u305f"},

    {"topicDisplay.aLinkPopup.prompt",
                    "\u9805\u76ee\u3092\u9078\u629e\u3057\u3066\u300c\u8868\u793a\u300d\u3092\u30af\u30ea\u30c3\u30af(&S)"},

    {"topicDisplay.aLinkPopup.display",
                    "\u8868\u793a(&D)"},

    {"topicDisplay.aLinkPopup.cancel",
                    "\u53d6\u6d88(&C)"},

    {"topicDisplay.aLinkPopup.notopics",
                    "\u9805\u76ee\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093"},

    {"aboutbox.title",
                    "\u30d8\u30eb\u30d7\u306e\u30d0\u30fc\u30b8\u30e7\u30f3\u60c5\u5831"},

    {"aboutbox.namestring",
                    "Oracle Help for Java"},

    {"aboutbox.copyright.pattern",
		    "Copyright (c) 1995-{0}, Oracle."},

    {"aboutbox.ok",
		    "&OK"},

    {"version.start",
		    "\u30d0\u30fc\u30b8\u30e7\u30f3"},

    {"version.development",
                    "\u958b\u767a\u74b0\u5883"},

    {"version.prealpha",
		    "Pre-Alpha"},

    {"version.alpha",
		    "Alpha"},

    {"version.beta",
		    "Beta"},

    {"version.limited",
		    "Limited Production"},

    {"version.production",
		    "Production"},

    {"helponhelp.title",
                    "\u30d8\u30eb\u30d7\u306b\u95a2\u3059\u308b\u30d8\u30eb\u30d7"},

	{"cshmanager.popuptext",
		    "\u30d8\u30eb\u30d7"},

    {"navigator.glossaryNavigator.default_label",
	        "\u7528\u8a9e\u96c6"},

    {"navigator.favoritesNavigator.default_label",
	        "\u304a\u6c17\u306b\u5165\u308a"}


    };
}
