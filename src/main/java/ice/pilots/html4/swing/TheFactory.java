package ice.pilots.html4.swing;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DocPaneXml;

/**
 * Component factory of the "swing" toolkit: ThePilot loads it by name and gets its document panes
 * from it, drawn with Swing components.
 */
public class TheFactory extends ComponentFactory
{
    public DocPaneXml createDocPane()
    {
        // Each call makes a new pane bound to this factory.
        return new DocView(this);
    }

    public String getMedia()
    {
        return "screen";
    }

    /**
     * No-op: a Swing pane holds no resource that outlives its removal from the viewport.
     */
    public void dispose()
    {
    }
}
