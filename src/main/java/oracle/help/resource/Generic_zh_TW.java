/*
 * Supplies a fixed table of key/value string pairs to Java's ListResourceBundle machinery, and
 * ResourceBundle.getBundle picks this class by its _zh_TW suffix. The keys cover navigator labels,
 * search texts, print and popup dialogs, the about box, version names and window titles, with
 * values written as Unicode escapes. getContents hands the one array to the superclass, which
 * turns it into a lookup map on first use. A key missing here is resolved through the parent
 * bundle chain.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * Must stay public with an accessible no-argument constructor, here the implicit one, because
 * ResourceBundle.getBundle creates it by class name through reflection.
 */
public class Generic_zh_TW extends ListResourceBundle
{
	/**
	 * Returns the stored array itself rather than a copy. ListResourceBundle reads it once when it
	 * builds its lookup map, so later edits to the array do not change lookups.
	 */
	public Object[][] getContents()
	{
		return _contents;
	}

  private Object[][] _contents =
  {
    {"navigator.tocNavigator.default_label", "\u5167\u5bb9"},
    {"navigator.keywordNavigator.default_label", "\u7d22\u5f15"},
    {"navigator.keywordNavigator.instruct", "\u8f38\u5165\u6587\u5b57\u7684\u524d\u5e7e\u500b\u5b57\u6bcd(&E)"},
    {"navigator.keywordNavigator.select", "\u9078\u53d6\u4e00\u500b\u4e3b\u984c\u4e26\u6309\u4e00\u4e0b\u300c\u958b\u555f\u300d(&S)"},
    {"navigator.keywordNavigator.open", "\u958b\u555f(&O)"},
    {"navigator.keywordNavigator.topictitle", "\u4e3b\u984c\u6a19\u984c"},
    {"navigator.keywordNavigator.source", "\u4f86\u6e90"},
    {"navigator.keywordNavigator.wordListSeparator", ","},
    {"navigator.searchNavigator.default_label", "\u641c\u5c0b"},
    {"navigator.searchNavigator.fieldlabel", "\u8f38\u5165\u8981\u641c\u5c0b\u7684\u6587\u5b57(&E)"},
    {"navigator.searchNavigator.searchfor", "\u641c\u5c0b\u76ee\u6a19"},
    {"navigator.searchNavigator.search", "\u641c\u5c0b(&S)"},
    {"navigator.searchNavigator.allwords", "\u6240\u6709\u9019\u4e9b\u5b57(&A)"},
    {"navigator.searchNavigator.anyword", "\u4efb\u4f55\u9019\u4e9b\u5b57(&N)"},
    {"navigator.searchNavigator.boolean", "\u6b64\u5e03\u6797\u503c\u904b\u7b97\u5f0f(&B)"},
    {"navigator.searchNavigator.selectinfo", "\u7d50\u679c: \u9078\u53d6\u4e00\u500b\u4e3b\u984c\u4e26\u6309\u4e00\u4e0b\u300c\u958b\u555f\u300d(&R)"},
    {"navigator.searchNavigator.openbutton", "\u958b\u555f(&O)"},
    {"navigator.searchNavigator.casesensitive", "\u5340\u5206\u5927\u5c0f\u5beb(&C)"},
    {"navigator.searchNavigator.untitledDocument", "\u672a\u547d\u540d\u7684\u6587\u4ef6"},
    {"navigator.searchNavigator.rank", "\u7b49\u7d1a"},
    {"navigator.searchNavigator.topictitle", "\u4e3b\u984c\u6a19\u984c"},
    {"navigator.searchNavigator.source", "\u4f86\u6e90"},
    {"navigator.searchNavigator.searchfailed", "\u627e\u4e0d\u5230\u4e3b\u984c"},
    {"navigator.searchNavigator.inprogress", "\u641c\u5c0b\u9032\u884c\u4e2d .."},
    {"navigator.searchNavigator.searching", "\u6b63\u5728\u641c\u5c0b..."},
    {"navigator.searchNavigator.stopsearch", "\u505c\u6b62"},
    {"navigator.searchNavigator.foundtopics", "\u627e\u5230 %d \u500b\u4e3b\u984c"},
    {"defaultNavigatorWindow.title", "\u8aaa\u660e\u700f\u89bd"},
    {"defaultTopicWindow.title", "\u8aaa\u660e\u4e3b\u984c\u8996\u7a97"},
    {"topicDisplay.browserTopicPrinter.title", "\u6b63\u5728\u5217\u5370\u4e3b\u984c..."},
    {"topicDisplay.browserTopicPrinter.label", "\u5217\u5370:  "},
    {"topicDisplay.browserTopicPrinter.cancel", "\u53d6\u6d88(&C)"},
    {"topicDisplay.aLinkPopup.title", "\u627e\u5230\u7684\u4e3b\u984c"},
    {"topicDisplay.aLinkPopup.prompt", "\u9078\u53d6\u4e00\u500b\u4e3b\u984c\u4e26\u6309\u4e00\u4e0b\u300c\u986f\u793a\u300d(&S)"},
    {"topicDisplay.aLinkPopup.display", "\u986f\u793a(&D)"},
    {"topicDisplay.aLinkPopup.cancel", "\u53d6\u6d88(&C)"},
    {"topicDisplay.aLinkPopup.notopics", "\u627e\u4e0d\u5230\u4e3b\u984c"},
    {"aboutbox.title", "\u95dc\u65bc\u8aaa\u660e"},
    {"aboutbox.namestring", "Oracle Help for Java"},
    {"aboutbox.copyright.pattern", "\u7248\u6b0a\u6240\u6709 (c) 1995-{0}, Oracle."},
    {"aboutbox.ok", "\u78ba\u5b9a(&O)"},
    {"version.start", "\u7248\u672c"},
    {"version.development", "Development \u7248"},
    {"version.prealpha", "Pre-Alpha"},
    {"version.alpha", "Alpha \u7248"},
    {"version.beta", "Beta \u7248"},
    {"version.limited", "Limited Production \u7248"},
    {"version.production", "Production \u7248"},
    {"helponhelp.title", "\u89e3\u8aaa\u8aaa\u660e\u7cfb\u7d71"},
    {"cshmanager.popuptext", "\u8aaa\u660e"},
    {"navigator.glossaryNavigator.default_label", "\u8a5e\u5f59"},
    {"navigator.favoritesNavigator.default_label", "\u6211\u7684\u6700\u611b"}
  };
}
