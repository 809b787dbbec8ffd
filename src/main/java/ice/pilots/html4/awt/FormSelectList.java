package ice.pilots.html4.awt;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * AWT list for a select element with a size above 1, showing that many rows. Multiple selection
 * follows the element's multiple attribute.
 */
class FormSelectList
  extends List
  implements DSelectElement.SelectPainter, Movable, ItemListener, EventListener
{
  private DocView	docView;
  private DSelectElement sel;
  private ObjectBox	box;

  FormSelectList(DocView docView, DElement e, int numRows)
  {
    // numRows sets the visible rows. Multiple mode is taken from the element here and kept in step
    // by checkAttributes.
    super(numRows,((DSelectElement)e).getMultiple());
    this.docView=docView;
    sel=(DSelectElement)e;
    copyOptionsToView();
    updateSelection();
    checkAttributes();
    addItemListener(this);
    enableEvents(
      AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK
    );
  }
  private void checkAttributes()
  {
    setEnabled(!sel.getDisabled());
    // The mode is switched only when it differs.
    if(sel.getMultiple()!=isMultipleMode()) setMultipleMode(sel.getMultiple());
  }
  /**
   * Rebuilds the rows only when the option texts differ from them in order or count; an unchanged
   * list keeps its selection and scroll state. Returns true when it did.
   */
  private boolean copyOptionsToView()
  {
    int n=getItemCount();
    int i=0;
    DOptionElement opt=sel.firstDOption();
    // This compares rows and options in order. Any difference in text or count rebuilds every row.
    while(i<n && opt!=null && getItem(i).equals(opt.getTextOrEmptyString())){
      i++;
      opt=sel.nextDOption(opt);
    }
    if(i==n && opt==null) return false;
    removeAll();
    for(opt=sel.firstDOption();opt!=null;opt=sel.nextDOption(opt)){
      add(opt.getTextOrEmptyString());
    }
    return true;
  }
  /**
   * Shows the element's selection: its one selected index in single mode, every selected option
   * in multiple mode. select and deselect send no item events. The first selected row is scrolled
   * into view.
   */
  private void updateSelection()
  {
    int n=getItemCount();
    if(n==0) return;
    if(!isMultipleMode()){
      int index=sel.getSelectedIndex();
      if(index>=0 && index<n){
        // In single mode, List.select also clears the previously selected row.
        select(index);
        makeVisible(index);
      }
    }else{
      int first=-1;
      int i=0;
      // i < n stops the loop if there are more options than rows.
      for(DOptionElement opt=sel.firstDOption();opt!=null && i<n;opt=sel.nextDOption(opt),i++){
        if(opt.getSelected()){
          select(i);
          if(first<0) first=i;
        }else{
          // Rows the element no longer selects are cleared explicitly.
          deselect(i);
        }
      }
      if(first>=0) makeVisible(first);
    }
  }
  /**
   * Copies a user change to the element. In single mode the newly selected option is selected;
   * in multiple mode each option whose state differs from its row is toggled.
   */
  public void itemStateChanged(ItemEvent e)
  {
    if(!isMultipleMode()){
      int index=getSelectedIndex();
      DOptionElement opt=sel.getDOption(index);
      if(opt!=null && !opt.getSelected()) sel.setSelectedIndexByUser(index);
    }else{
      int i=0;
      for(DOptionElement opt=sel.firstDOption();opt!=null;opt=sel.nextDOption(opt),i++){
        // Every option is compared with its row, so one item event covers any number of changed
        // rows.
        if(opt.getSelected()!=isIndexSelected(i)) sel.setSelectedIndexByUser(i);
      }
    }
  }

  // --------------------------------------------------------------------
  // SelectPainter
  // --------------------------------------------------------------------
  public void onElementAttrChange(DElement elem, DAttr attr)
  {
    checkAttributes();
  }
  public void onOptionSelectionChange()
  {
    updateSelection();
  }
  /** Event hook: option attributes are not shown by a List. */
  public void onOptionAttrChange(DOptionElement option, DAttr changed_attr)
  {
  }
  public void onOptionStructChange()
  {
    // Unlike the drop-down, the selection is refreshed only after a rebuild, and no reflow is
    // requested.
    if(copyOptionsToView()) updateSelection();
  }
  public void dispose()
  {
    Container c=getParent();
    if(c!=null) c.remove(this);
  }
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
    // The selection is shown again only if placing the list rebuilt its rows.
    if(box!=null && copyOptionsToView()) updateSelection();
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
  public void syncDom(int x,int y,boolean visible)
  {
    setLocation(x,y);
    setVisible(visible);
  }
  public void setBorderVisible(boolean aDrawBorder) {}
  /**
   * Takes the font tested against all option texts. The list is removed and added again around
   * the change so AWT rebuilds its peer with the new font.
   */
  public void setFontHints(CSSAttribs css)
  {
    StringBuffer sb=new StringBuffer();
    // All option texts are joined, so the chosen font must cover every one of them.
    for(int i=0;i<getItemCount();i++) sb.append(getItem(i));
    Font f=css.getTestedFont(sb.toString());
    if(f==null || f.equals(getFont())) return;
    Container parent=getParent();
    if(parent==null){
      super.setFont(f);
    }else{
      parent.remove(this);
      super.setFont(f);
      parent.add(this);
    }
  }
  public int getClientHeight(){return this.getSize().height;}
  public int getClientWidth(){return this.getSize().width;}

  // --------------------------------------------------------------------
  // Events
  // --------------------------------------------------------------------
  /**
   * Arrow keys pass this object as the action, so they move in the list instead of moving focus.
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
    if(docView.onComponentEvent(this,e,action)) super.processEvent(e);
  }
  /**
   * Runs List's own processing for an event the document gave back.
   */
  public void handleEvent(Event event)
  {
    DOMEvent de=(DOMEvent)event;
    super.processEvent((AWTEvent)de.getSystemEvent());
    de.setDefaultDone();
  }
}
