package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * Brazilian Portuguese menu and toolbar labels. This bundle applies only to the pt_BR locale.
 * Other Portuguese locales fall back past it.
 */
public class MenuLabels_pt_BR extends ListResourceBundle
{
	/**
	 * Returns the array without copying it.
	 */
	public Object[][] getContents()
	{
		return _contents;
	}

  private Object[][] _contents =
  {
    {"menu.separator", "-"},
    {"menu.File", "&Arquivo"},
    {"menu.Display", "&Exibir"},
    {"menu.Display_New", "Exibir na &Nova Janela"},
    {"menu.PrintTree", "Imprimir &\u00c1rvore"},
    {"menu.PrintTopic", "&Imprimir T\u00f3pico"},
    {"menu.PrintTopics", "Imprimir T\u00f3pic&os"},
    {"menu.Close", "&Fechar"},
    {"menu.Exit", "S&air"},
    {"menu.View", "&Exibir"},
    {"menu.Go", "&Ir"},
    {"menu.Back", "&Voltar"},
    {"menu.Forward", "&Encaminhar"},
    {"menu.Tools", "&Ferramentas"},
    {"menu.Find", "&Localizar"},
    {"menu.Dock", "&Encaixar"},
    {"menu.Undock", "&Desencaixar"},
    {"menu.Navigator", "Navegador"},
    {"menu.Preferences", "Prefer\u00eancias..."},
    {"menu.Help", "&Ajuda"},
    {"menu.HelpOnHelp", "Ajuda sobre a Ajuda..."},
    {"menu.About", "Sobre..."},
    {"toolbar.Display.tooltip", "Exibir"},
    {"toolbar.Display_New.tooltip", "Exibir na Nova Janela"},
    {"toolbar.Navigator.tooltip", "Navegador"},
    {"toolbar.Back.tooltip", "Voltar"},
    {"toolbar.Forward.tooltip", "Avan\u00e7ar"},
    {"toolbar.PrintTopic.tooltip", "Imprimir T\u00f3pico"},
    {"toolbar.Dock.tooltip", "Encaixar"},
    {"toolbar.Undock.tooltip", "Desencaixar"}
  };
}
