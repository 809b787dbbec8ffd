package ice.pilots.html4.awt;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * AWT control for a file input: a text field holding the file path, which is the element value,
 * and a button that picks the file with a FileDialog.
 */
class FormInputUpload
  extends Panel
  implements ObjectPainter, Movable, TextListener, ActionListener
{
  private DocView	docView;
  private DInputElement element;
  private ObjectBox	box;
  private final TextField field;
  private final Button browse;
  /** The path at focus gain, compared on a permanent focus loss to send a change event. */
  private String startValue;

  FormInputUpload(DocView docView, DElement e)
  {
    // The layout leaves a 2 pixel gap between the field and the button.
    super(new BorderLayout(2,0));
    this.docView=docView;
    element=(DInputElement)e;
    int sz=e.getAttributeAsInt("size");
    if(sz<=0) sz=DInputElement.DEFAULT_SIZE;
    field=new Field(sz);
    browse=new Browse();
    add(field,BorderLayout.CENTER);
    add(browse,BorderLayout.EAST);
    checkAttributes();
    field.addTextListener(this);
    browse.addActionListener(this);
  }
  private void checkAttributes()
  {
    boolean enabled=!element.getDisabled();
    field.setEnabled(enabled);
    browse.setEnabled(enabled);
    field.setEditable(!element.getReadOnly());
    String s=element.getValue();
    // A null value shows as an empty field.
    if(s==null) s="";
    // Equal text is not set again, so the field sends no text event back to the element.
    if(!s.equals(field.getText())) field.setText(s);
  }
  /**
   * Every edit of the path is written to the element.
   */
  public void textValueChanged(TextEvent e)
  {
    String s=field.getText();
    if(!s.equals(element.getValue())) element.setValue(s);
  }
  /**
   * The browse button opens a modal FileDialog at the current path. A chosen file becomes the
   * path and sends a change event.
   */
  public void actionPerformed(ActionEvent e)
  {
    Component c=this;
    while(c!=null && !(c instanceof Frame)) c=c.getParent();
    FileDialog dialog=new FileDialog((Frame)c,"File Upload",FileDialog.LOAD);
    String path=field.getText();
    // An empty path opens the dialog at its own default directory.
    if(path.length()>0){
      File current=new File(path);
      // A bare file name has no parent, so only the file is preset.
      if(current.getParent()!=null) dialog.setDirectory(current.getParent());
      dialog.setFile(current.getName());
    }
    // The dialog is modal, so this call returns only once it is closed.
    dialog.setVisible(true);
    String file=dialog.getFile();
    String dir=dialog.getDirectory();
    // The file and directory are read before dispose.
    dialog.dispose();
    // A null file means the dialog was cancelled.
    if(file==null) return;
    // Directory "/tmp/" and file "a.txt" give "/tmp/a.txt".
    String chosen=new File(dir,file).getPath();
    // Choosing the path already shown sends no change event.
    if(!chosen.equals(field.getText())){
      field.setText(chosen);
      // The value is set here as well, so the element holds the path when the change event goes
      // out.
      if(!chosen.equals(element.getValue())) element.setValue(chosen);
      element.dispatchChange();
      // the change is sent, so a later focus loss compares against the chosen path
      if(startValue!=null) startValue=chosen;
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
   * Focus given to the control goes to its text field.
   */
  public void requestFocus()
  {
    field.requestFocus();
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
 /**
  *  Render an outline if not visible...
  */
  public void draw(Graphics g)
  {
    if(isVisible()) return;
    g.setColor(Color.lightGray);
    g.drawRect(0,0,getSize().width-1,getSize().height-1);
  }
  /**
   * Lays out the field and button before showing, since a new size leaves the panel invalid.
   */
  public void syncDom(int x,int y,boolean visible)
  {
    setLocation(x,y);
    if(!isValid()) validate();
    setVisible(visible);
  }
  public void setBorderVisible(boolean aDrawBorder) {}
  public void setFontHints(CSSAttribs css)
  {
    Font f=css.getTestedFont(field.getText());
    // The button follows the field's font. invalidate makes the next syncDom lay both out again.
    if(f!=null && !f.equals(field.getFont())){
      field.setFont(f);
      browse.setFont(f);
      invalidate();
    }
  }
  public int getClientHeight(){return this.getSize().height;}
  public int getClientWidth(){return this.getSize().width;}

  // --------------------------------------------------------------------
  // Events
  // --------------------------------------------------------------------
  /**
   * The path's value is recorded on the first focus gain; a change is dispatched only on a
   * permanent focus loss with a different path.
   */
  private void fieldFocusEvent(AWTEvent e)
  {
    int id=e.getID();
    if(id==FocusEvent.FOCUS_GAINED){
      if(startValue==null) startValue=field.getText();
    }else if(id==FocusEvent.FOCUS_LOST && !((FocusEvent)e).isTemporary()){
      if(!field.getText().equals(startValue)) element.dispatchChange();
      startValue=null;
    }
  }

  /**
   * The path field. Its events go to the document view first; arrow keys come back through
   * handleEvent so they move the caret.
   */
  private class Field extends TextField implements EventListener
  {
    Field(int columns)
    {
      super(columns);
      enableEvents(
        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK
      );
    }
    public boolean getFocusTraversalKeysEnabled(){return false;}
    public boolean isFocusable(){return true;}
    public boolean isFocusTraversable(){return false;}

    protected void processEvent(AWTEvent e)
    {
      EventListener action=null;
      int id=e.getID();
      if(id==KeyEvent.KEY_PRESSED || id==KeyEvent.KEY_RELEASED){
        int kc=((KeyEvent)e).getKeyCode();
        if(kc==KeyEvent.VK_UP || kc==KeyEvent.VK_DOWN || kc==KeyEvent.VK_LEFT || kc==KeyEvent.VK_RIGHT)
          action=this;
      }
      // Field events go to the document view with the field as their source, and the focus
      // tracking runs only for events it lets through.
      if(docView.onComponentEvent(this,e,action)){
        super.processEvent(e);
        fieldFocusEvent(e);
      }
    }
    public void handleEvent(Event event)
    {
      DOMEvent de=(DOMEvent)event;
      // Only arrow keys come back here, so there is no focus event to track.
      super.processEvent((AWTEvent)de.getSystemEvent());
      de.setDefaultDone();
    }
  }

  /**
   * The browse button; its events go to the document view first.
   */
  private class Browse extends Button
  {
    Browse()
    {
      super("Browse...");
      enableEvents(
        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK
      );
    }
    public boolean getFocusTraversalKeysEnabled(){return false;}
    public boolean isFocusable(){return true;}
    public boolean isFocusTraversable(){return false;}

    protected void processEvent(AWTEvent e)
    {
      // No action is passed, so arrow keys on the button are never handed back.
      if(docView.onComponentEvent(this,e)) super.processEvent(e);
    }
  }
}
