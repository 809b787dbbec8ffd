/*
 * Provides a ListResourceBundle of Brazilian Portuguese display strings, with the same keys as the
 * Japanese and Dutch bundles. Because the name carries both language and country,
 * ResourceBundle.getBundle picks it for the pt_BR locale. Keys missing here are looked up in a
 * Portuguese-only bundle and then in the base bundle, if those exist.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 *  Contains resource strings for navigators and popup windows.
 *
 *  <p>
 *  The ResourceBundle from which the string 
 *  constants are fetched is named: <br>
 *  <code> oracle/help/resource/Generic_pt_BR.class</code>.
 */
public class Generic_pt_BR extends ListResourceBundle {

    /**
     *  Over-ride the inherited getContents method to return the mappings
     *  between strings and their localized representations for the Navigators
     *  and (some of) the Window classes.
     */
    @Override
    public Object[][] getContents() {
        // ListResourceBundle builds its lookup from this array on first use. The array is returned
        // directly, not copied. Every value here is a String, so getString and getObject return
        // the same text.
        return _contents;
    }

    private Object[][] _contents = {
         {"navigator.tocNavigator.default_label", "Conte\u00fado"},
        {"navigator.keywordNavigator.default_label", "\u00CDndice"},
        {"navigator.keywordNavigator.instruct", "Digi&te as primeiras letras de uma palavra"},
        {"navigator.keywordNavigator.select", "&Selecione um t\u00F3pico e clique em Abrir"},
        {"navigator.keywordNavigator.open", "&Abrir"},
        {"navigator.keywordNavigator.topictitle", "T\u00EDtulo do T\u00F3pico"},
        {"navigator.keywordNavigator.source", "Origem"},
        {"navigator.keywordNavigator.wordListSeparator", ","},
        {"navigator.searchNavigator.default_label", "Pesquisar"},
        {"navigator.searchNavigator.fieldlabel", "Di&gite as palavras que deseja procurar"},
        {"navigator.searchNavigator.searchfor", "Procurar"},
        {"navigator.searchNavigator.search", "&Pesquisar"},
        {"navigator.searchNavigator.allwords", "&Todas estas palavras"},
        {"navigator.searchNavigator.anyword", "&Qualquer uma destas palavras"},
        {"navigator.searchNavigator.boolean", "Esta express\u00E3o booleana"},
        {"navigator.searchNavigator.selectinfo", "&Resultados: Selecione um t\u00F3pico em clique em Abrir"},
        {"navigator.searchNavigator.openbutton", "&Abrir"},
        {"navigator.searchNavigator.casesensitive", "&Distin\u00E7\u00E3o entre mai\u00FAsculas e min\u00FAsculas"},
        {"navigator.searchNavigator.untitledDocument", "Documento sem T\u00EDtulo"},
        {"navigator.searchNavigator.rank", "Classifica\u00E7\u00E3o"},
        {"navigator.searchNavigator.topictitle", "T\u00EDtulo do T\u00F3pico"},
        {"navigator.searchNavigator.source", "Origem"},
        {"navigator.searchNavigator.searchfailed", "N\u00E3o Foram Encontrados T\u00F3picos"},
        {"navigator.searchNavigator.inprogress", "Pesquisa em andamento..."},
        {"navigator.searchNavigator.searching", "Pesquisando..."},
        {"navigator.searchNavigator.stopsearch", "Interromper"},
        {"navigator.searchNavigator.foundtopics", "Localizados %d t\u00F3picos"},
        {"defaultNavigatorWindow.title", "Navegador da Ajuda"},
        {"defaultTopicWindow.title", "Janela de T\u00F3pico da Ajuda"},
        {"topicDisplay.browserTopicPrinter.title", "Imprimindo T\u00F3picos..."},
        {"topicDisplay.browserTopicPrinter.label", "Imprimindo:  "},
        {"topicDisplay.browserTopicPrinter.cancel", "&Cancelar"},
        {"topicDisplay.aLinkPopup.title", "T\u00F3picos Localizados"},
        {"topicDisplay.aLinkPopup.prompt", "&Selecione um t\u00F3pico e clique em Exibir"},
        {"topicDisplay.aLinkPopup.display", "&Exibir"},
        {"topicDisplay.aLinkPopup.cancel", "&Cancelar"},
        {"topicDisplay.aLinkPopup.notopics", "N\u00E3o Foram Encontrados T\u00F3picos"},
        {"aboutbox.title", "Sobre a Ajuda"},
        {"aboutbox.namestring", "OHJ (Oracle Help for Java)"},
        {"aboutbox.copyright.pattern", "Copyright \u00a9 1995-{0}, Oracle."},
        {"aboutbox.ok", "&OK"},
        {"version.start", "Vers\u00E3o"},
        {"version.development", "Desenvolvimento"},
        {"version.prealpha", "Pr\u00E9-alfa"},
        {"version.alpha", "Alfa"},
        {"version.beta", "Beta"},
        {"version.limited", "Produ\u00E7\u00E3o Limitada"},
        {"version.production", "Produ\u00E7\u00E3o"},
        {"helponhelp.title", "Ajuda sobre a Ajuda"},
        {"cshmanager.popuptext", "Ajuda"},
        {"navigator.glossaryNavigator.default_label", "Gloss\u00E1rio"},
        {"navigator.favoritesNavigator.default_label", "Favoritos"}
    };
}
