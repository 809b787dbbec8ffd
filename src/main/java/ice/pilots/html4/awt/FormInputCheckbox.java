/*
 * Shows a checkbox or radio input as an AWT Checkbox whose state follows the DOM element's checked
 * property: the overridden setState accepts only the state that matches it, and attribute changes
 * push the element's value back into the control. For radios, the hidden none member of the shared
 * CheckboxGroup is how a selected radio gets cleared. Events pass through DocView.onComponentEvent
 * as for the button, and mouse and key events are marked consumed before the default processing.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class FormInputCheckbox
  extends Checkbox
  implements ObjectPainter, Movable
{
  private DocView	docView;
  private DInputElement element;
  private ObjectBox	box;
  /**
   * The hidden member of this radio's group; it is null for plain checkboxes and for radios
   * without a name.
   */
  private Checkbox	none;

  FormInputCheckbox(DocView docView, DElement e, Checkbox none)
  {
    this.docView=docView;
    this.element=(DInputElement)e;
    this.none=none;
    checkAttributes();
    enableEvents(
      AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK
    );
  }
  /**
   * Font changes are ignored, and setFontHints also does nothing.
   */
  public void setFont(Font f){}
  private void checkAttributes()
  {
    setEnabled(!element.getDisabled());
  }
  public void onElementAttrChange(DElement elem, DAttr attr)
  {
    if(getState()!=element.getChecked()){
      // A selected member of a CheckboxGroup cannot be turned off directly, so an unchecked radio
      // is cleared by selecting the hidden member of its group instead.
      if(!element.getChecked() && none!=null){
        none.setState(true);
      } else {
        setState(element.getChecked());
      }
    }
    // Runs after the state update on every attribute change, so the disabled state is refreshed as
    // well.
    checkAttributes();
  }
  /**
   * For example, while the element is checked, setState(false) is ignored, so the control cannot
   * disagree with the DOM.
   */
  public void setState(boolean state){
    // only states matching the element's checked state are accepted
    if(state==element.getChecked()){
      super.setState(state);
    }
  }
  /**
   * Marks mouse events consumed before the default processing.
   */
  protected void processMouseEvent(MouseEvent e){
    e.consume();
    super.processMouseEvent(e);
  }
  /**
   * Marks key events consumed before the default processing.
   */
  protected void processKeyEvent(KeyEvent e){
    e.consume();
    super.processKeyEvent(e);
  }
  public void dispose()
  {
    Container c=getParent();
    if(c!=null) c.remove(this);
  }

  // --------------------------------------------------------------------
  // Painter
  // --------------------------------------------------------------------
  public void setBox(ObjectBox box)
  {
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
  public boolean getFocusTraversalKeysEnabled(){return false;}
  public boolean isFocusable(){return true;}
  public boolean isFocusTraversable(){return false;}
 /**
  *  Render an outline if not visible or without a box...
  */
  public void draw(Graphics g)
  {
    // When visible with a box, it only copies the box's background color onto the control;
    // otherwise it draws a light gray outline of the control's bounds.
    if(isVisible() && box!=null){
      Color c = box.getBackgroundColor();
      if(c!=null){
        setBackground(c);
      }
    }else{
      g.setColor(Color.lightGray);
      g.drawRect(0,0,getSize().width-1,getSize().height-1);
    }
  }
 /** 
  * called by docview to locate painter and set its visibility
  */
  public void syncDom(int x,int y,boolean visible)
  {
    // Moves the control to the given position and shows or hides it.
    setLocation(x,y);
    setVisible(visible);
  }

  // --------------------------------------------------------------------
  // Events
  // --------------------------------------------------------------------
  protected void processEvent(AWTEvent e)
  {
    // The event reaches the checkbox's own handling only if DocView returns true.
    if(docView.onComponentEvent(this,e)) super.processEvent(e);
  }
  public void setBorderVisible(boolean aDrawBorder) {}
  public void setFontHints(CSSAttribs css){}
  public int getClientHeight(){return this.getSize().height;}
  public int getClientWidth(){return this.getSize().width;}
}
