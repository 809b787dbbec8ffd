package ice.pilots.html4.awt;

import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ObjectBox;

import java.awt.Panel;

/**
 * AWT container of an embedded object's pilot component, a child of the DocPanel (or of a
 * Scroller view) that moves with the object's box.
 */
class EmbeddedObjectContainer extends Panel implements Movable
{
  private final EmbeddedObject obj;

  EmbeddedObjectContainer(EmbeddedObject obj)
  {
    this.obj=obj;
  }

  public ObjectBox getBox()
  {
    return obj.getBox();
  }

  /**
   * Lays out pending changes before showing, so the embedded component appears at its size.
   */
  public void syncDom(int x,int y,boolean visible)
  {
    // The location is set before showing, so a container that becomes visible appears at its new
    // place at once.
    setLocation(x,y);
    if(!isValid()) validate();
    setVisible(visible);
  }
}
