package ice.pilots.html4.awt;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * AWT text field for text and password inputs (DocView sets the echo character of a password
 * field). Edits are copied into the element value, element changes are copied back, and maxlength
 * is enforced afterwards.
 */
class FormInputText
  extends TextField
  implements ObjectPainter, Movable, TextListener, EventListener
{
  private DocView	docView;
  private DInputElement element;
  private ObjectBox	box;
  /**
   * The element's maxlength once it declares a positive one.
   */
  private int maxLength=DInputElement.DEFAULT_MAX_LENGTH;
  /** The text at focus gain, compared on a permanent focus loss to send a change event. */
  private String startValue;
  /** The selection last reported to the element, so an unchanged selection is not sent twice. */
  private int reportedStart=-1,reportedEnd=-1;

  FormInputText(DocView docView, DElement e)
  {
    this.docView=docView;
    element=(DInputElement)e;
    int sz=e.getAttributeAsInt("size");
    // A missing, zero or negative size takes the default.
    if(sz<=0) sz=DInputElement.DEFAULT_SIZE;
    // one extra column on top of the size attribute
    setColumns(sz+1);
    checkAttributes();
    addTextListener(this);
    enableEvents(
      AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK
    );
  }
  private void checkAttributes()
  {
    setEditable(!element.getReadOnly());
    setEnabled(!element.getDisabled());
    int i=element.getMaxLength();
    // A non-positive maxlength leaves the current limit unchanged.
    if(i>0) maxLength=i;
    String s=element.getValue();
    // Equal text is not set again, so the caret stays and no text event goes back to the element.
    if(s!=null && !s.equals(getText())){
      // The caret is read before setText moves it.
      int caret=getCaretPosition();
      setText(s);
      // The caret keeps its place, clamped to the new text; a field not yet showing may refuse it.
      try{ setCaretPosition(Math.min(caret,s.length())); }
      catch(IllegalComponentStateException ex){}
    }
  }
  /**
   * Copies every edit to the element. Text over maxlength is cut later on the event thread, which
   * sends a second text event with the cut text.
   */
  public void textValueChanged(TextEvent e)
  {
    String s=getText();
    if(s.length()>maxLength){
      // The cut is queued with no delay. The uncut text still reaches the element on the line
      // below, and the cut text follows with the next text event.
      docView.getPilot().getStorm().runOnEventThreadLater(new Runnable(){
        public void run(){
          truncate();
        }
      },0);
    }
    if(!s.equals(element.getValue())) element.setValue(s);
  }
  private void truncate()
  {
    String s=getText();
    // The length is checked again because the text may have changed before this queued run.
    // Several queued runs cut only once.
    if(s.length()>maxLength){
      // With the caret at 12 and maxLength 10, the caret goes to 10.
      int caret=Math.min(getCaretPosition(),maxLength);
      setText(s.substring(0,maxLength));
      try{ setCaretPosition(caret); }
      catch(IllegalComponentStateException ex){}
    }
  }
  /**
   * Reports a new non-empty selection of a text field to the element as a select event. Password
   * fields report nothing.
   */
  private void checkSelection()
  {
    // An echo character marks a password field.
    if(echoCharIsSet()) return;
    int start=getSelectionStart();
    int end=getSelectionEnd();
    // An empty selection clears what was reported, so selecting the same range again is reported
    // again.
    if(start==end){
      reportedStart=reportedEnd=-1;
    }else if(start!=reportedStart || end!=reportedEnd){
      reportedStart=start;
      reportedEnd=end;
      element.dispatchSelection(start,end);
    }
  }
  public void onElementAttrChange(DElement elem, DAttr attr)
  {
    checkAttributes();
  }
  public void dispose()
  {
    Container c=getParent();
    if(c!=null) c.remove(this);
  }
  /**
   * Focusable, but outside AWT tab traversal. Tab keys arrive as key events for the document to
   * handle.
   */
  public boolean getFocusTraversalKeysEnabled(){return false;}
  public boolean isFocusable(){return true;}
  public boolean isFocusTraversable(){return false;}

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
 /**
  *  Render an outline if not visible...
  */
  public void draw(Graphics g)
  {
    // A visible field paints itself, so only a hidden one gets an outline.
    if(isVisible()) return;
    g.setColor(java.awt.Color.lightGray);
    // Width minus one keeps the rectangle inside: a 100 pixel wide field draws from x 0 to 99.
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
  public void setBorderVisible(boolean aDrawBorder) {}
  /**
   * Takes the font tested against the current text. The field is removed and added again around
   * the change so AWT rebuilds its peer with the new font; the caret is kept.
   */
  public void setFontHints(CSSAttribs css)
  {
    Font f=css.getTestedFont(getText());
    if(f==null || f.equals(getFont())) return;
    Container parent=getParent();
    if(parent==null){
      super.setFont(f);
    }else{
      // The caret is read before the field leaves its parent, because the peer is rebuilt.
      int caret=getCaretPosition();
      parent.remove(this);
      super.setFont(f);
      parent.add(this);
      try{ setCaretPosition(caret); }
      catch(IllegalComponentStateException ex){}
    }
  }
  public int getClientHeight(){return this.getSize().height;}
  public int getClientWidth(){return this.getSize().width;}

  // --------------------------------------------------------------------
  // Events
  // --------------------------------------------------------------------
  /**
   * Arrow keys pass this object as the action, so the document view hands them back through
   * handleEvent instead of moving focus or scrolling. Normal processing runs only when the
   * document view allows it.
   */
  protected void processEvent(AWTEvent e)
  {
    EventListener action=null;
    int id=e.getID();
    if(id==KeyEvent.KEY_PRESSED || id==KeyEvent.KEY_RELEASED){
      int kc=((KeyEvent)e).getKeyCode();
      if(kc==KeyEvent.VK_UP || kc==KeyEvent.VK_DOWN || kc==KeyEvent.VK_LEFT || kc==KeyEvent.VK_RIGHT)
        action=this;
    }
    // Only when the document view returns true does TextField see the event. Otherwise it never
    // reaches the field.
    if(docView.onComponentEvent(this,e,action)){
      super.processEvent(e);
      afterEvent(e);
    }
  }
  /**
   * The value is recorded on the first focus gain and a change is dispatched only on a permanent
   * focus loss with different text. Mouse and key releases may have changed the selection.
   */
  private void afterEvent(AWTEvent e)
  {
    int id=e.getID();
    if(id==FocusEvent.FOCUS_GAINED){
      // A focus gain after a temporary loss keeps the value from the first gain.
      if(startValue==null) startValue=getText();
    }else if(id==FocusEvent.FOCUS_LOST){
      if(!((FocusEvent)e).isTemporary()){
        if(!getText().equals(startValue)) element.dispatchChange();
        startValue=null;
      }
    }else if(id==MouseEvent.MOUSE_RELEASED || id==KeyEvent.KEY_RELEASED){
      // Selection is checked on release, so a drag or shift-arrow is reported once it is finished.
      checkSelection();
    }
  }
  /**
   * Runs TextField's own processing for an event the document gave back, without offering it to
   * the document view again.
   */
  public void handleEvent(Event event)
  {
    DOMEvent de=(DOMEvent)event;
    AWTEvent e=(AWTEvent)de.getSystemEvent();
    // This calls the superclass directly, so the override does not offer the event to the document
    // view a second time.
    super.processEvent(e);
    afterEvent(e);
    de.setDefaultDone();
  }
}
