/*
 * Implements the document pane on AWT: a PanePanel holds a DocPanel in its center and, when
 * enabled, a vertical and horizontal Scrollbar on its edges, and form elements become AWT controls
 * added to the DocPanel. init must run before the other methods, because it creates the panels
 * that nearly all of them use. Scrollbar moves reach the content through adjustmentValueChanged,
 * which calls docPanel.scroll. AWT events from the controls pass through onComponentEvent, which
 * either forwards keys or turns mouse events into DOMUIEvents. Radio groups are shared by name
 * through cgs and cgs_none until revalidate clears them, and delayed validation and repaint work
 * runs on the event thread through the pilot's storm.
 */
package ice.pilots.html4.awt;

import ice.debug.Debug;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ICEDropClient;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;
import ice.pilots.html4.ScrollHandler;
import ice.storm.ViewportLayoutManager;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.EventListener;

final class DocView
  extends	DocPaneXml
  implements	AdjustmentListener
{
  TheFactory factory;
  PanePanel _panePanel;
  Scrollbar vbar;
  Scrollbar hbar;
  DocPanel docPanel;

  /**
   * When false, setCursor ignores every request; init sets it to the opposite of the
   * ice.pilots.html4.cssCursor property.
   */
  private boolean cursorChange=true;

  /**
   * Delay in milliseconds before postShowChildren runs showChildren, read in init with a default
   * of 200.
   */
  long	repaintTimeout;

  private ScrollHandler scrollHandler;

  /*
   *	If true then the root DocPanel in the hierarchy can do repaints.
   */
  private boolean		_doAutoRepaint=true;
  private boolean		scrollbarEast=true;
  /**
   * One CheckboxGroup per radio name attribute, so radios that share a name are exclusive; cleared
   * by revalidate.
   */
  private final HashArray	cgs=new HashArray();
  /**
   * One hidden Checkbox per radio name, placed in the same group, which FormInputCheckbox selects
   * to clear every visible radio of that name.
   */
  private final HashArray	cgs_none=new HashArray();

  int validateTreeNesting=0;

  // true while a mouse press that was a popup trigger awaits its release
  private boolean isMousePressPopupTrigger=false;

  // -------------------------------------------------------------------- 
  // Construction
  //
  DocView(TheFactory factory)
  {
    this.factory=factory;
  }

  /**
   * An argument of 2 suppresses scrollbars, as does the ice.browser.pjava property or
   * ice.pilots.html4.scrollbars=false; for example, with neither property set and an argument of
   * 0, both bars are created.
   */
  protected void init(int scrollbars)
  {
    // common
    _panePanel=new PanePanel(this);
    _panePanel.setLayout(new BorderLayout());
    docPanel=new DocPanel(this);

    // global initialisations
    repaintTimeout=Defs.sysPropertyInt(
      "ice.pilots.html4.awt.repaintTimeout",200
    );
    boolean drawScrollbars; {
      // check for browser restrictions
      drawScrollbars=!Defs.sysPropertyBoolean("ice.browser.pjava");
      // check for property overriding
      if(drawScrollbars) drawScrollbars=Defs.sysPropertyBoolean(
        "ice.pilots.html4.scrollbars",true
      );
    }
    cursorChange=!Defs.sysPropertyBoolean("ice.pilots.html4.cssCursor");

    // config scrollbars
    if(drawScrollbars && scrollbars!=2){
      // The bars are always created as a pair, so later code tests only vbar and then uses hbar as
      // well.
      vbar=new Scrollbar(Scrollbar.VERTICAL);
      hbar=new Scrollbar(Scrollbar.HORIZONTAL);
    }

    _panePanel.add(docPanel,BorderLayout.CENTER);
    if(vbar!=null){
      _panePanel.add(vbar,BorderLayout.EAST);
      _panePanel.add(hbar,BorderLayout.SOUTH);

      vbar.addAdjustmentListener(this);
      hbar.addAdjustmentListener(this);

      // Wheel support is set up only when scrollbars exist, because the wheel listener is given
      // the two bars.
      initMouseWheelSupport();
    }
  }

  /**
   * Wheel support is detected at runtime: if MouseWheelEvent is absent, the ClassNotFoundException
   * skips setup, and any error during setup is only traced, so the pane still works without wheel
   * scrolling.
   */
  private void initMouseWheelSupport()
  {
    try{
      Class.forName("java.awt.event.MouseWheelEvent");

      // the listener class depends on MouseWheelEvent, so it is created reflectively
      try{

        String className="ice.util.awt.jdk14.AWTMouseWheelListener";
        // Takes the first public constructor and assumes it accepts the vertical and horizontal
        // bar in that order.
        Constructor constr=Class.forName(className).getConstructors()[0];
        Object[] args={vbar,hbar};
        EventListener aListener=null;
        aListener=(EventListener)constr.newInstance(args);

        addMouseWheelListenerReflectively(aListener,docPanel);
        addMouseWheelListenerReflectively(aListener,vbar);
        addMouseWheelListenerReflectively(aListener,hbar);

        if(Debug.trace) Debug.trace("MouseWheel support found and configured.");
      }catch(Throwable t){
        if(Debug.trace) Debug.trace("MouseWheel support found, but error occurred during configuration.");
        if(Debug.ex) Debug.ex(t);
      }
    }catch(ClassNotFoundException e){
      // MouseWheelEvent not found, just drop through
      if(Debug.trace) Debug.trace("MouseWheel support not found.");
    }
  }

  /**
   * Looks up the public addMouseWheelListener(MouseWheelListener) method by name; any reflection
   * failure is thrown to the caller's catch block.
   */
  private void addMouseWheelListenerReflectively(Object listener,Object target) throws Throwable
  {
    Class targetClass=target.getClass();
    Class[] classArgs={Class.forName("java.awt.event.MouseWheelListener")};
    Method addListenerMethod=targetClass.getMethod("addMouseWheelListener",classArgs);

    addListenerMethod.invoke(target,listener);
  }

  /**
   * A change on either bar scrolls to both bars' current values, so the other axis keeps its
   * position.
   */
  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    docPanel.scroll(
      hbar.getValue(),
      vbar.getValue()
    );
  }
  /**
   * For right-to-left documents the vertical bar moves to the west edge; scrollbarEast records the
   * current side, so repeated calls do not remove and re-add the bar.
   */
  public void updateScrollbars(boolean isRTL)
  {
    if(vbar==null) return;
    if(isRTL){
      if(scrollbarEast){
        _panePanel.remove(vbar);
        _panePanel.add(vbar,BorderLayout.WEST);
        scrollbarEast=false;
      }
    }else{
      if(!scrollbarEast){
        _panePanel.remove(vbar);
        _panePanel.add(vbar,BorderLayout.EAST);
        scrollbarEast=true;
      }
    }
  }

  public int getScrollX()
  {
    return docPanel.getScrollX();
  }
  public int getScrollY()
  {
    return docPanel.getScrollY();
  }
  public int getPaneWidth()
  {
    return docPanel.getSize().width;
  }
  public int getPaneHeight()
  {
    return docPanel.getSize().height;
  }
  /**
   * Scrollbar.setValue clamps to the bar's range, so reading getValue back scrolls the panel to
   * the position the bar actually shows.
   */
  public void setScrollPosition(int x,int y)
  {
    if(vbar!=null){
      hbar.setValue(getScrollX(x));
      vbar.setValue(getScrollY(y));
      docPanel.scroll(
        hbar.getValue(),
        vbar.getValue()
      );
    }else{
      docPanel.scroll(getScrollX(x),getScrollY(y));
    }
  }
  public void setPaneBounds(int x,int y,int w,int h)
  {
    _panePanel.setBounds(x,y,w,h);
  }
  /**
   * Clearing the radio maps makes controls built after this call get new groups; the validation
   * itself is queued on the event thread with no delay.
   */
  public void revalidate()
  {
    cgs.clear();
    cgs_none.clear();
    getPilot().getStorm().runOnEventThreadLater(new Runnable(){
      public void run()
      {
        do_revalidate();
      }
    },0);
  }
  void do_revalidate()
  {
    docPanel.invalidate();
    // Validation and repaint are skipped while the pane panel is not yet in a container.
    if(_panePanel.getParent()!=null){
      _panePanel.validate();
      docPanel.repaint();
    }
  }
  public void reqRepaint()
  {
    docPanel.repaint();
  }
  /**
   * Takes a rectangle in document coordinates, shifts it by the scroll offset and clips it to the
   * visible pane; for example, with scrollY 100, y=80 and h=50 become y=-20, then h=30 at y=0.
   */
  public void reqRepaint(int x,int y,int w,int h)
  {
    x-=getScrollX();
    y-=getScrollY();

    if(x<0){
      // The rectangle lies wholly left of the view, so there is nothing to repaint.
      if(x+w<=0) return;
      w+=x;
      x=0;
    }
    if(y<0){
      if(y+h<=0) return;
      h+=y;
      y=0;
    }

    int visibleWidth=getPaneWidth();
    int visibleHeight=getPaneHeight();
    // The rectangle starts at or beyond the right or bottom edge of the pane.
    if(x>=visibleWidth || y>=visibleHeight) return;

    if(x+w>visibleWidth) w=visibleWidth-x;
    if(y+h>visibleHeight) h=visibleHeight-y;

    if(w>0 && h>0){
      // setting this flag causes the docPanel.paint to not try calculate its optimised
      // paint area (and only paint w,h)...
      docPanel.preventOptimisedPaintOnce=true;
      docPanel.repaint(x,y,w,h);
    }
  }
  public void setDropClient(ICEDropClient client)
  {
  }
  public Color getSelectionColor()
  {
    return SystemColor.textHighlightText;
  }
  public Color getSelectionBackground()
  {
    return SystemColor.textHighlight;
  }
  /**
   * Clears the child controls and resets both the panel offset and the bars to 0, so the next
   * document starts unscrolled.
   */
  public void reqClear()
  {
    docPanel.removeAll();
    docPanel.setScrollPosition(0,0);
    docPanel.nsx=docPanel.nsy=0;
    if(vbar!=null){
      vbar.setValue(0);
      hbar.setValue(0);
    }
  }
  public void setAutoRepaint(boolean flag)
  {
    _doAutoRepaint=flag;
  }
  public boolean doesAutoRepaint()
  {
    return _doAutoRepaint;
  }
  public void setCursor(int type)
  {
    if(cursorChange){
      Cursor c=Cursor.getPredefinedCursor(type);
      if(c!=null && c!=docPanel.getCursor()) docPanel.setCursor(c);
    }
  }
  public Image createImage(int w,int h)
  {
    return _panePanel.createImage(w,h);
  }

  protected Component getPaneComponent()
  {
    return _panePanel;
  }
  /**
   * Builds the AWT control for input, textarea and select elements and adds it to the DocPanel;
   * for any other tag or input type, c stays null and null is returned.
   */
  protected ObjectPainter createFormControl(DElement e)
  {
    Component			c=null;
    String tagName=e.getLocalName();

    if(tagName.equalsIgnoreCase("input")){

      // input
      String t=e.getAttribute("type");
      // An input with no type attribute is treated as a text field.
      if(t==null || t.equalsIgnoreCase("text")){
        c=new FormInputText(this,e);

      }else if(t.equalsIgnoreCase("password")){
        c=new FormInputText(this,e);
        ((TextField)c).setEchoChar('*');

      }else if(t.equalsIgnoreCase("button")){
        c=new FormInputButton(this,e,"button");

      }else if(t.equalsIgnoreCase("submit")){
        // <input type="submit" value="some text" size="4" />
        c=new FormInputButton(this,e,"submit");

      }else if(t.equalsIgnoreCase("reset")){
        // <input type="reset" value="restore">
        c=new FormInputButton(this,e,"reset");

      }else if(t.equalsIgnoreCase("file")){
        c=new FormInputUpload(this,e);

      }else if(t.equalsIgnoreCase("checkbox")){
        // The initial checkbox state comes from the element's checked property.
        c=new FormInputCheckbox(this,e,null);
        ((Checkbox)c).setState(((DInputElement)e).getChecked());

      }else if(t.equalsIgnoreCase("radio")){
        // Radios with a name share that name's group; a radio without a name gets its own group,
        // so it is not exclusive with any other radio.
        Checkbox cb;
        String name=e.getAttribute("name");
        if(name!=null){
          Checkbox cg_none=(Checkbox)cgs_none.get(name);
          CheckboxGroup cg=(CheckboxGroup)cgs.get(name);
          // The first radio seen with a name creates the group and the hidden member, which takes
          // that first radio's checked state.
          if(cg==null){
            cg=new CheckboxGroup();
            cg_none=new Checkbox();
            cg_none.setCheckboxGroup(cg);
            cg_none.setState(((DInputElement)e).getChecked());

            cgs.put(name,cg);
            cgs_none.put(name,cg_none);
          }
          cb=new FormInputCheckbox(this,e,cg_none);
          cb.setCheckboxGroup(cg);
        }else{
          cb=new FormInputCheckbox(this,e,null);
          cb.setCheckboxGroup(new CheckboxGroup());
        }
        cb.setState(((DInputElement)e).getChecked());
        c=cb;
      }

    }else if(tagName.equalsIgnoreCase("textarea")){
       c=new FormTextArea(this,e);

    }else if(tagName.equalsIgnoreCase("select")){
      // A size of 1 or less gives a drop-down choice; for example, size=5 gives a list showing 5
      // rows.
      int sz=e.getAttributeAsInt("size");
      if(sz<=1){
        c=new FormSelectChoice(this,e);
      }else{
        c=new FormSelectList(this,e,sz);
      }
    }
    if(c!=null){
      docPanel.add(c); 
    }
    return (ObjectPainter)c;
  }
  protected ObjectPainter createScroller()
  {
    Scroller s=new Scroller(this);
    docPanel.add(s);
    return s;
  }
  /**
   * Wraps the embedded component in a container sized to the object's preferred size, adds that
   * container to the DocPanel, and validates the DocPanel 100 ms later.
   */
  protected Container createEmbeddedContainer(
    EmbeddedObject	obj,
    java.awt.Component	c
  )
  {
    Container c2=new EmbeddedObjectContainer(obj);
    c2.setLayout(new ViewportLayoutManager(obj));
    c2.setSize(obj.getPrefWidth(),obj.getPrefHeight());
    c2.add(c);
    docPanel.add(c2);
		
    // After the add above, the parent is docPanel.
    postValidate(c2.getParent());
		
    return c2;
  }
  protected java.awt.Component createFramesDividerComponent()
  {
    Panel panel=new Panel();
    panel.setBackground(new Color(200,200,200));
    return panel;
  }

  /**
   * Reparents a control to match the layout: outside any scroll box it goes into docPanel, unless
   * docPanel is already its parent, and inside one it goes into the view of the Scroller that
   * paints that box.
   */
  protected void checkAwtTree(ObjectBox obox,java.awt.Component c)
  {
    if(obox==null) return;
    ScrollBox sbox=obox.getAncestorScrollBox();
    if(sbox==null){
      if(docPanel!=c.getParent()) docPanel.add(c);
    }else{
      ObjectBox sobox=sbox.getObjectBox();
      ObjectPainter sop=sobox.getObjectPainter();
      if(sop instanceof Scroller){
        Scroller scroller=(Scroller)sop;
        scroller.getView().add(c);
      }
    }
  }

  boolean onComponentEvent(java.awt.Component source, AWTEvent event)
  {
    return onComponentEvent(source,event,null);
  }
  /**
   * Returns whether AWT should go on to process the event normally; it returns false once the
   * document is no longer in this pane.
   */
  boolean onComponentEvent(
    java.awt.Component source, AWTEvent event, org.w3c.dom.events.EventListener action
  )
  {
    // test if associated document is still in pane...
    if(!checkDocumentId()) return false;

    int id=event.getID();

    // key events
    if(400<=id && id<=402){
      // IDs 400 to 402 are the AWT KEY_TYPED, KEY_PRESSED and KEY_RELEASED events.
      return onComponentKeyEvent(source,id,(java.awt.event.KeyEvent)event, action);
    }

    // mouse event
    if(500<=id && id<=507){
      // IDs 500 to 507 run from MOUSE_FIRST to MOUSE_LAST, so wheel events arrive here too; the
      // translation gives them no DOM event, so they pass through.
      return onComponentMouseEvent(source,id,(java.awt.event.MouseEvent)event, action);
    }

    // focus events... used for components created by this pane
    if(FocusEvent.FOCUS_GAINED==id){
      notifyFocusGain();
    }else if(FocusEvent.FOCUS_LOST==id){
      notifyFocusLost();
    }
    // Focus and all other events are always allowed to continue.
    return true;
  }

   private boolean onComponentMouseEvent(
     java.awt.Component c,int awt_id,java.awt.event.MouseEvent e, org.w3c.dom.events.EventListener action
   )
   {
     DOMUIEvent uie=_translateMouseEvent(awt_id, e);
     // A null translation, as for clicks, means no DOM event is sent, and the component processes
     // the AWT event itself.
     if(null==uie) return true;
     return uiEvent(uie, e, action);
   }
  /**
   * Maps AWT mouse IDs to the numeric DOM event IDs 3 to 7; MOUSE_CLICKED maps to none and only
   * moves focus to the panel.
   */
  private DOMUIEvent _translateMouseEvent(int awt_id, MouseEvent e)
  {
    DOMUIEvent retval=null;

    int x=_translateX(e);
    int y=_translateY(e);
    int id=-1;
    switch(awt_id){
      case MouseEvent.MOUSE_CLICKED:
        // request focus when the document panel itself is clicked
        if(e.getSource()==docPanel) docPanel.requestFocus();
        break;
      case MouseEvent.MOUSE_PRESSED:
        id=3;
        break;
      case MouseEvent.MOUSE_RELEASED:
        id=4;
        break;
      case MouseEvent.MOUSE_ENTERED:
        id=5;
        break;
      case MouseEvent.MOUSE_EXITED:
        id=7;
        break;
      case MouseEvent.MOUSE_MOVED:
      case MouseEvent.MOUSE_DRAGGED:
        id=6;
        break;
    }
    if(id>=0){
      retval=createDomUIEvent(id);

      boolean isPopupTrigger=e.isPopupTrigger();
      if(isPopupTrigger) retval.setPopupTrigger(isPopupTrigger);
      // The flag is copied before it is updated, so the press that sets it still reports false,
      // and the following release reports true and then clears it.
      retval.setMousePressPopupTrigger(isMousePressPopupTrigger);
      // turn the flag off at (on next) triggering of mouse release
      if (id == 4 && isMousePressPopupTrigger){
        isMousePressPopupTrigger = false;
      } else if (id == 3 && isPopupTrigger){
        isMousePressPopupTrigger = true;
      }
      // set the clientx, clienty
      retval.setClientCoords(x,y,docPanel.getScrollX(),docPanel.getScrollY());
      // try set the screenx, screeny
      try {
        // Screen coordinates are set only while the component is showing, because
        // getLocationOnScreen fails otherwise.
        java.awt.Component c=e.getComponent();
        if(c.isShowing()){
          java.awt.Point p=c.getLocationOnScreen();
          retval.setScreenCoords(p.x+e.getX(),p.y+e.getY());
        }
      }catch(Exception ex){
        // screen location unavailable, screen coordinates stay unset
      }
    }
    return retval;
  }
  /**
   * Adds each component's offset while walking up to docPanel, giving a panel-relative x; for
   * example, a click at x=5 on a button at x=30 inside docPanel gives 35.
   */
  private int _translateX(java.awt.event.MouseEvent e) {
    int add=0;
    java.awt.Component tmp=e.getComponent();
    while(tmp != null && tmp != docPanel) {
      java.awt.Point ltmp=tmp.getLocation();
      add+=ltmp.x;
      tmp=tmp.getParent();
    }
    return e.getX()+add;
  }
  private int _translateY(java.awt.event.MouseEvent e) {
    int add=0;
    java.awt.Component tmp=e.getComponent();
    while(tmp != null && tmp != docPanel) {
      java.awt.Point ltmp=tmp.getLocation();
      add+=ltmp.y;
      tmp=tmp.getParent();
    }
    return e.getY()+add;
  }

   private boolean onComponentKeyEvent(
     java.awt.Component c,int awt_id,java.awt.event.KeyEvent awtEvent, org.w3c.dom.events.EventListener action
   )
   {
     return processAwtKeyEvent(c, awtEvent, action);
   }

  // -------------------------------------------------------------------- 
  // Timerbased events
  // --------------------------------------------------------------------
  /*
   *	Validates the component on the event thread after a short delay.
   */
  private void postValidate(java.awt.Component c)
  {
    final java.awt.Component c2=c;
    Runnable event=new Runnable(){
      public void run(){
        c2.validate();
      }
    };
    getPilot().getStorm().runOnEventThreadLater(event,100L);
  }
	
  /**
   * Calls showChildren on the event thread after repaintTimeout milliseconds.
   */
  void postShowChildren(DocPanel p)
  {
    final DocPanel p2=p;
    Runnable event=new Runnable(){
      public void run(){
        p2.showChildren();
      }
    };
    getPilot().getStorm().runOnEventThreadLater(event,repaintTimeout);
  }

  /**
   * Selecting a node selects all of its text only when its painter is an AWT text component.
   */
  protected void onNodeSelectCall(DNode node)
  {
    ObjectPainter painter=getNodePainter(node);
    if(painter instanceof java.awt.Component){
      java.awt.Component c=(java.awt.Component)painter;
      if(c instanceof TextComponent) ((TextComponent)c).selectAll();
    }
  }
  protected void onNodeBlurEvent(DOMUIEvent event, DNode node)
  {
    ObjectPainter painter=getNodePainter(node);
    if(painter instanceof java.awt.Component){
      java.awt.Component c=(java.awt.Component)painter;
      // With no related target, focus moves to the control's parent, which must therefore exist.
      if(null==event.getRelatedTarget()){
        c.getParent().requestFocus(); // this refocuses a parent panel
      }
    }
  }
  protected void onNodeFocusEvent(DOMUIEvent event, DNode node)
  {
    ObjectPainter painter=getNodePainter(node);
    if(painter instanceof java.awt.Component){
      java.awt.Component c=(java.awt.Component)painter;
      c.requestFocus();
    }
  }
  public void reqFocus()
  {
    docPanel.requestFocus();
  }

  public void dispose()
  {
    docPanel.dispose();
  }
}
