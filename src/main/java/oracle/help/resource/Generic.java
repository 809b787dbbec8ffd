package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 *  Contains resource strings for navigators and popup windows.
 *
 *  <p>
 *  Base (English) bundle of the name oracle.help.resource.Generic: the parent of every
 *  Generic_xx class, so each key here must be a key of those classes too. A "&amp;" in a value
 *  marks the mnemonic of the following character.
 */
public class Generic extends ListResourceBundle {

    /**
     *  Over-ride the inherited getContents method to return the mappings
     *  between strings and their English representations for the Navigators
     *  and (some of) the Window classes.
     */
    @Override
    public Object[][] getContents() {
        // Returns the field itself, not a copy. ListResourceBundle builds its lookup table from
        // these rows the first time a key is asked for, so later changes to the array are not seen
        // by that bundle.
        return _contents;
    }

    private Object[][] _contents = {
    {"navigator.tocNavigator.default_label", "Contents"},

    {"navigator.keywordNavigator.default_label", "Index"},
    {"navigator.keywordNavigator.instruct", "&Type in the first few letters of a word"},
    {"navigator.keywordNavigator.select", "&Select a topic, then click \'Open\'"},
    {"navigator.keywordNavigator.open", "&Open"},
    {"navigator.keywordNavigator.topictitle", "Topic Title"},
    {"navigator.keywordNavigator.source", "Source"},
    {"navigator.keywordNavigator.wordListSeparator", ","},

    {"navigator.searchNavigator.default_label", "Search"},
    {"navigator.searchNavigator.fieldlabel", "&Enter the words you want to find"},
    {"navigator.searchNavigator.searchfor", "Search for"},
    {"navigator.searchNavigator.search", "&Search"},
    {"navigator.searchNavigator.allwords", "&All of these words"},
    {"navigator.searchNavigator.anyword", "A&ny of these words"},
    {"navigator.searchNavigator.boolean", "This &Boolean expression"},
    {"navigator.searchNavigator.selectinfo", "&Results: select a topic, then click \'Open\'"},
    {"navigator.searchNavigator.openbutton", "&Open"},
    {"navigator.searchNavigator.casesensitive", "&Case sensitive"},
    {"navigator.searchNavigator.untitledDocument", "Untitled Document"},
    {"navigator.searchNavigator.rank", "Rank"},
    {"navigator.searchNavigator.topictitle", "Topic Title"},
    {"navigator.searchNavigator.source", "Source"},
    {"navigator.searchNavigator.searchfailed", "No topics were found"},
    {"navigator.searchNavigator.inprogress", "Search in progress .."},
    {"navigator.searchNavigator.searching", "Searching..."},
    {"navigator.searchNavigator.stopsearch", "Stop"},
    // SearchNavigator puts the number of topics in place of "%d".
    {"navigator.searchNavigator.foundtopics", "%d topics found"},

    {"defaultNavigatorWindow.title", "Help Navigator"},
    {"defaultTopicWindow.title", "Help Topic Window"},

    {"topicDisplay.browserTopicPrinter.title", "Printing Topics..."},
    {"topicDisplay.browserTopicPrinter.label", "Printing:  "},
    {"topicDisplay.browserTopicPrinter.cancel", "&Cancel"},

    {"topicDisplay.aLinkPopup.title", "Topics Found"},
    {"topicDisplay.aLinkPopup.prompt", "&Select a topic, then click \'Display\'"},
    {"topicDisplay.aLinkPopup.display", "&Display"},
    {"topicDisplay.aLinkPopup.cancel", "&Cancel"},
    {"topicDisplay.aLinkPopup.notopics", "No topics were found"},

    {"aboutbox.title", "About Help"},
    {"aboutbox.namestring", "Oracle Help for Java"},
    {"aboutbox.copyright.pattern", "Copyright (c) 1995-{0}, Oracle."},
    {"aboutbox.ok", "&OK"},

    {"version.start", "Version"},
    {"version.development", "Development"},
    {"version.prealpha", "Pre-Alpha"},
    {"version.alpha", "Alpha"},
    {"version.beta", "Beta"},
    {"version.limited", "Limited Production"},
    {"version.production", "Production"},

    {"helponhelp.title", "Help on Help"},

    {"cshmanager.popuptext", "Help"},

    {"navigator.glossaryNavigator.default_label", "Glossary"},
    {"navigator.favoritesNavigator.default_label", "Favorites"}
    };
}
