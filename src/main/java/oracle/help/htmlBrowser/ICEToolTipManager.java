package oracle.help.htmlBrowser;

import ice.pilots.html4.ThePilot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import oracle.bali.ewt.plaf.UIUtils;
import oracle.bali.share.thread.Task;
import oracle.bali.share.thread.TaskEvent;
import oracle.bali.share.thread.TaskScheduler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

/**
*  The ICEToolTipManager handles the task of showing tooltips
*  for HTML elements which contain alt or title attributes.
*  The manager listens for the respective DOM events on the
*  document.
*/
public class ICEToolTipManager
implements EventListener, AncestorListener
{
  /**
   * Registers for ancestor events so the tooltip is hidden when the browser leaves its containment
   * hierarchy, for example when its window closes.
   */
  public ICEToolTipManager(
    ICEBrowser browser)
  {
    _browser = browser;
    _browser.addAncestorListener(this);
  }


  /** Must be called to initialize tooltip manager with current pilot. */
  public void registerToolTipListeners(
    ThePilot htmlPilot)
  {
    if(htmlPilot != null)
    {
      // The listeners are added with the capture flag true, so this manager sees mouse events for
      // every element before the target handles them.
      htmlPilot.addPersistentDOMEventListener(EVENT_MOUSE_OVER, this, true);
      htmlPilot.addPersistentDOMEventListener(EVENT_MOUSE_OUT, this, true);
      htmlPilot.addPersistentDOMEventListener(EVENT_MOUSE_MOVE, this, true);
    }
  }


  /** Start tooltip task, and listen for movement to position 
    * tooltip.
    */
  public void handleEvent(Event e)
  {
    String type = e.getType();
    if( type != null )
    {
      if( EVENT_MOUSE_OVER.equals(type))
      {
        // Only one tip exists at a time; entering a new element first cancels any pending task and
        // removes any visible tip.
        if(_currentOwner != null)
           _hideToolTip();   // Hide current tooltip.
        
        // Find the first element, starting at the target and walking up
        // through its parents, with a nonblank alt or title attribute.
        Node target = (Node)e.getTarget();
        Node next = target;
        String altText = null;
        while(next != null && altText == null)
        {
          if(next instanceof Element)
          {
            Element elem = (Element)next;
            // An alt attribute that returns null or blank is skipped and the search tries "title" next; a
            // whitespace-only value is also treated as absent, so the walk moves on to the parent.
            altText = elem.getAttribute(ATTR_ALT);
            if(altText == null || altText.trim().length() == 0)
              altText = elem.getAttribute(ATTR_TITLE); // Try "title" attribute.
            if(altText != null)
            {
              altText = altText.trim();
              if(altText.length() == 0)
                altText = null;
            }
          }
          next = next.getParentNode(); // Get parent of element.
        }

        // Make sure we found a nonblank alt tag... set a tip.
        if(altText != null)
        {
          // The text is saved apart from the task because the task only records the node, and
          // _showToolTip reads this field when the delay expires.
          _currentAltText = altText;
          _currentTask = new ToolTipTask(target);
          TaskScheduler.getDefaultTaskScheduler().schedule(
            _currentTask, TOOLTIP_DELAY);
        }
      }
      else if( EVENT_MOUSE_OUT.equals(type))
      {
        // Only a mouseout from the node that started the pending or shown tip hides it, so leaving
        // a child inside that node does not.
        if( _currentTask != null && 
            _currentTask.getToolTipNode() == e.getTarget())
        {
          _hideToolTip();
        }
      }
      else if( EVENT_MOUSE_MOVE.equals(type))
      {
        MouseEvent mEvent = (MouseEvent)e;
        _lastPoint.x = mEvent.getClientX();
        _lastPoint.y = mEvent.getClientY();
        
        // While no tip is showing, each move replaces the pending task with a new one, so the tip
        // only appears after the pointer has stayed still for TOOLTIP_DELAY. The old task is not
        // cancelled, but _showToolTip ignores it because it is no longer _currentTask.
        if(_currentOwner == null && _currentTask != null )
        {
          _currentTask = new ToolTipTask(_currentTask.getToolTipNode());
          TaskScheduler.getDefaultTaskScheduler().schedule(
            _currentTask, TOOLTIP_DELAY);
        }
      }
    }
  }


  public void ancestorRemoved(AncestorEvent event)
  {
    _hideToolTip();
  }

  public void ancestorAdded(AncestorEvent event)
  {
    // Do nothing, but required by interface.
  }

  public void ancestorMoved(AncestorEvent event)
  {
    // Do nothing, but required by interface.
  }

  private void _showToolTip(Task forTask)
  {
    // Make sure current task is the one we saved earlier.
    if(forTask != _currentTask) // Slip by. Tip started again.
      return;

    if(_currentAltText != null)
    {
      // Runs on the Swing event thread because the scheduler calls runTask from another thread.
      SwingUtilities.invokeLater(
         new Runnable()
         {
           public void run()
           {
             _theTip.setTipText(_currentAltText);
             JRootPane rootPane = _browser.getRootPane();
             _currentOwner = rootPane.getLayeredPane();
             _currentOwner.add(_theTip, JLayeredPane.POPUP_LAYER);
             // _lastPoint is in browser coordinates; the tip lives in the layered pane, so the
             // point is shifted by each component's offset up to the root pane. It is then moved
             // CURSOR_SIZE pixels down so the tip does not sit under the pointer.
             Point location = _translatePoint(_browser, rootPane,
                                              _lastPoint.x, _lastPoint.y);

             // Position tip near mouse cursor.
             _theTip.setLocation(location.x,
                                 (location.y + CURSOR_SIZE));
             _theTip.setVisible(true);
           }
         });
    }
  }

  /** Remove tooltip window, if present. */
  private void _hideToolTip()
  {
    if(_currentTask != null)
    {
      TaskScheduler.getDefaultTaskScheduler().cancel(_currentTask);
      _currentTask = null;
    }
    // The removal is queued on the event thread, after any show already queued, so a show followed
    // by a hide always ends with the tip removed.
    SwingUtilities.invokeLater(
      new Runnable()
      {
         public void run()
         {
           if(_currentOwner != null)
           {
             _theTip.setVisible(false);
             _currentOwner.remove(_theTip);
             _currentOwner = null;
           }
         }
      });
  }
  
  /** Translate a point from one component's coordinates to an ancestor's. */
  private Point _translatePoint(
	  Component from,
	  Component to,
	  int       x,
	  int       y)
  {
	  // Precondition: "to" must be an ancestor of "from", or the walk reaches a null parent and
	  // throws.
	  Component current = from;
	  while (current != to)
	  {
		  Point location  = current.getLocation();
		  x += location.x;
		  y += location.y;
		  current = current.getParent();
	  }
	  return new Point(x, y);
  }

  /** Inner class to define delayed task to show the tooltip. */
  private class ToolTipTask implements Task
  {
    /** Construct task. */
    public ToolTipTask(Node toolTipNode)
    {
      _node = toolTipNode;
    }
    
    public void runTask(TaskEvent e)
    {
      _showToolTip(this);
    }
    
    /** Get node that contains mouse which created this tooltip. */
    public Node getToolTipNode()
    {
      return _node;
    }
    private Node  _node;
  }
  
  /** Inner class to show tooltip on screen. */
  private class BrowserToolTip extends JComponent
  {
    public BrowserToolTip()
    {
      setLayout(new BorderLayout());
      add(_tipLabel, BorderLayout.CENTER);
      setBackground(UIManager.getColor("ToolTip.background"));
      setForeground(UIManager.getColor("ToolTip.foreground"));
      setBorder(UIManager.getBorder("ToolTip.border"));
    }
    
    public void setTipText(
      String tipText)
    {
      // Padding around text provided by spaces.
      _tipLabel.setText(" " + tipText + " ");
      
      // Autosize tooltip based on label size.
      Dimension labelSize = _tipLabel.getPreferredSize();
      // Adds 8 pixels in each direction beyond the label's preferred size to leave room for the
      // border; a 100x16 label gives a 108x24 tip.
      setSize(labelSize.width + 8,
              labelSize.height + 8);
    }
    
    protected void paintComponent(Graphics g)
    {
      UIUtils.fillBackground(g, this);
    }
    

    private JLabel  _tipLabel = new JLabel("");
  }
  
  
  private String                 _currentAltText = null;
  private Point                  _lastPoint      = new Point();
  private ToolTipTask            _currentTask    = null;
  private BrowserToolTip         _theTip         = new BrowserToolTip();
  private ICEBrowser             _browser;
  private JLayeredPane           _currentOwner;
  
  
  // Constants  
  private static final int    TOOLTIP_DELAY     = 500;
  /**
   * Vertical offset, in pixels, between the pointer and the top of the tip.
   */
  private static final int    CURSOR_SIZE       = 18;
  
  // Event names to listen for
  private static final String EVENT_MOUSE_OVER  = "mouseover";
  private static final String EVENT_MOUSE_OUT   = "mouseout";
  private static final String EVENT_MOUSE_MOVE  = "mousemove";
  
  // HTML attribute names we search for.
  private static final String ATTR_ALT = "alt";
  private static final String ATTR_TITLE = "title";
}
