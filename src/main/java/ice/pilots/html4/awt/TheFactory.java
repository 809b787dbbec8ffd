package ice.pilots.html4.awt;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DocPaneXml;

import java.util.Vector;

/**
 * Component factory of the "awt" toolkit: ThePilot loads it by name and gets its document panes
 * from it, drawn with AWT components.
 */
public class TheFactory extends ComponentFactory
{
  /** The panes created so far, disposed together with the factory. */
  private final Vector views=new Vector();

  public DocPaneXml createDocPane()
  {
    DocView view=new DocView(this);
    views.addElement(view);
    return view;
  }

  public String getMedia()
  {
    return "screen";
  }

  /**
   * Disposes every pane created here, which releases the event listener each DocPanel holds.
   */
  public void dispose()
  {
    // Holding the Vector's lock keeps createDocPane from adding a pane while the list is walked
    // and cleared.
    synchronized(views){
      for(int i=0;i<views.size();i++){
        ((DocView)views.elementAt(i)).dispose();
      }
      // The list is emptied, so a second dispose does not dispose the same panes again.
      views.removeAllElements();
    }
  }
}
