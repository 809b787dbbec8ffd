/*
 * Stands in for a button, submit or reset input as an AWT Button whose label is the element's
 * value, or the type string when the value is null, and whose enabled state follows the element's
 * disabled property. DocView positions and shows it through syncDom, reparents it through setBox,
 * and sees every AWT event first through onComponentEvent, which can stop the button's own
 * processing.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

class FormInputButton
  extends Button
  implements ObjectPainter, Movable
{
  private DocView	docView;
  private DInputElement element;
  private ObjectBox	box;

  FormInputButton(DocView docView, DElement e, String type)
  {
    super(type);
    this.docView=docView;
    element=(DInputElement)e;
    String v=element.getValue();
    if(v!=null) setLabel(v);
    checkAttributes();
    enableEvents(
      AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK |
      AWTEvent.FOCUS_EVENT_MASK
    );
  }
  private void checkAttributes()
  {
    setEnabled(!element.getDisabled());
  }
  /**
   * Only a change of label invalidates and reflows the box, which must already be set; for
   * example, a value going from "Go" to "Send" relabels the button and reflows it, while any other
   * change only rechecks the disabled state.
   */
  public void onElementAttrChange(DElement elem, DAttr attr)
  {
    String s=element.getValue();
    if(s!=null && !s.equals(getLabel())){
      setLabel(s);
      box.invalidate();
      box.reqReflow();
    }else{
      checkAttributes();
    }
  }
  public void dispose()
  {
    Container c=getParent();
    if(c!=null) c.remove(this);
  }
  /**
   * Returning false delivers Tab and Shift-Tab as key events to processEvent instead of moving
   * focus.
   */
  public boolean getFocusTraversalKeysEnabled(){return false;}
  public boolean isFocusable(){return true;}
  public boolean isFocusTraversable(){return false;}


  // --------------------------------------------------------------------
  // Painter
  // --------------------------------------------------------------------
  public void setBox(ObjectBox box)
  {
    // setBox also places the button in the AWT container that matches its box.
    this.box=box;
    docView.checkAwtTree(box,this);
  }
  public ObjectBox getBox()
  {
    return box;
  }
  public int getPrefWidth()
  {
    return getPreferredSize().width;
  }
  public int getPrefHeight()
  {
    return getPreferredSize().height;
  }
  public void setPainterSize(int w,int h)
  {
    setSize(w,h);
  }
 /**
  *  Render an outline if not visible...
  */
  public void draw(Graphics g)
  {
    // A visible button paints itself, so the outline is drawn only when the button is hidden.
    if(isVisible()) return;
    g.setColor(Color.lightGray);
    g.drawRect(0,0,getSize().width-1,getSize().height-1);
  }
 /** 
  * called by docview to locate painter and set its visibility
  */
  public void syncDom(int x,int y,boolean visible)
  {
    setLocation(x,y);
    setVisible(visible);
  }

  // --------------------------------------------------------------------
  // Events
  // --------------------------------------------------------------------
  protected void processEvent(AWTEvent e)
  {
    // DocView may refuse the event, for example once the document has left the pane.
    if(docView.onComponentEvent(this,e)) super.processEvent(e);
  }
  public void setBorderVisible(boolean aDrawBorder) {}
  public void setFontHints(CSSAttribs css)
  {
    Font f=css.getFont();
    // remove and re-add the button around the font change
    if(!f.equals(getFont())){

      // Assumes the button already has a parent; when the fonts are equal, nothing is changed.
      Container parent=getParent();
      parent.remove(this);
      super.setFont(f);
      parent.add(this);
    }
  }
  public int getClientHeight(){return this.getSize().height;}
  public int getClientWidth(){return this.getSize().width;}
}
