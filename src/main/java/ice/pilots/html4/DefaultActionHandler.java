/*
 * Supplies the fallback behaviour for mouse, key and focus events on an HTML document once the
 * event's own attached action has run without marking the default done. handleEvent is the single
 * entry point: it switches on the numeric event type and either acts directly (cursor, focus,
 * selection, scrolling, zoom, clipboard) or builds a fresh DOM event and dispatches it, as when a
 * release becomes a click or a click on a link loads its URL. Focus moves go through the
 * FocusManager and scrolling through the ScrollHandler, both chosen once in the constructor from
 * system properties. An optional FocusExitHandler is asked whether focus may leave the document
 * when traversal runs out. State carried between calls includes the last node under the mouse, the
 * previous tab action and the scroll-only flag from the latest UI event.
 */
package ice.pilots.html4;

import ice.storm.DocPane;
import ice.util.Defs;
import ice.util.JavaVersion;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * The purpose of this class is to process what the obvious default action for 
 * the following events should be.
 * <li>UI Event - onFocus, onBlur, onKeyPress, onKeyUp, onKeyDown
 * <li>Mouse Event - onMouseMove, onMouseOver, onMouseOut, onClick, onMousePress, onMouseRelease
 */
class DefaultActionHandler implements DefaultEventHandler {

  /**
   * Key codes compared against DOMUIEvent.getKeyCode(); KEY_TAB and KEY_SHIFTTAB are also the
   * values handed to FocusExitHandler.focusExit when tabbing runs off either end.
   */
  static final int KEY_TAB = 9;
  static final int KEY_SHIFTTAB = 411;
  static final int KEY_HELP = KeyEvent.VK_F1;
  static final int KEY_ACTION = 32;
  static final int KEY_SUBMIT = 10;
  static final int KEY_SUBMIT2 = 13;
  static final int KEY_UP = 38;
  static final int KEY_DOWN = 40;
  static final int KEY_LEFT = 37;
  static final int KEY_RIGHT = 39;
  static final int KEY_PGDOWN = 34;
  static final int KEY_PGUP = 33;
  static final int KEY_END = 35;
  static final int KEY_HOME = 36;

  /**
   * Step added to or subtracted from the layout zoom per zoom key; from the reset value 256, one
   * zoom-in gives 272 and one zoom-out gives 240.
   */
  static final int ZOOM_FACTOR = 16;

  ThePilot pilot;
  FocusManager focusManager;
  /**
   * Null unless setFocusExitHandler installs one; while it is null, arrow keys fall back to a
   * global directional focus move instead of asking for an exit.
   */
  FocusExitHandler focusExitHandler = null;
  ScrollHandler scrollHandler;
  /**
   * Set once by the static initializer when the toolkit reports a system selection clipboard;
   * while true, a mouse press no longer clears the current selection.
   */
  private static boolean applicationClipboardPresent = false;
  /**
   * Node the cursor was last computed for, so repeated mouse moves over the same node skip the
   * lookup.
   */
  private DNode lastNode;

  /**
   * The pilot must already supply its CSS layout and document, since both are read here to build
   * the focus manager.
   */
  DefaultActionHandler(ThePilot pilot) {
    this.pilot = pilot;
    CSSLayout cssLayout = pilot.getCSSLayout();

    // Get the FocusManager switch and construct the FocusManager
    String focusMode = Defs.sysProperty("ice.browser.directionFocus");
    // Only the value true, in any case, selects directional focus; an unset property or any other
    // value gives the plain FocusManager.
    if (focusMode != null && focusMode.equalsIgnoreCase("true")) {
      focusManager = new DirectionFocusManager(pilot.getDDocument(), cssLayout, pilot);
    } else {
      focusManager = new FocusManager(pilot.getDDocument(), cssLayout, pilot);
    }
    // Set back-pointers
    cssLayout.setFocusManager(focusManager);

    // Get the scroll mode switch and construct the scroll handler
    String scrollMode = Defs.sysProperty("ice.browser.scroll");
    // Only the value smooth, in any case, picks the smooth scroll handler.
    if (scrollMode != null && scrollMode.equalsIgnoreCase("smooth")) {
      scrollHandler = new SmoothScrollHandler(pilot);
    } else {
      scrollHandler = new ScrollHandler(pilot);
    }
  }

  // write selected text to system clipboard.
  private void copySelectedToClipboard() {
    // Null or empty selections put nothing on the clipboard, so a copy with no selection leaves
    // the previous clipboard contents in place.
    String str = pilot.getSelectedText();
    if (str != null && str.length() > 0) {
      Clipboard cl = Toolkit.getDefaultToolkit().getSystemClipboard();
      StringSelection sel = new StringSelection(str);
      // The StringSelection is passed as both contents and owner, so it also receives the
      // lost-ownership notice.
      cl.setContents(sel, sel);
    }
  }

  protected boolean isTabKey(long key) {
    return (key == KEY_TAB);
  }

  protected boolean isActionKey(long key) {
    return (key == KEY_ACTION);
  }

  protected boolean isFormSubmitKey(long key) {
    return (key == KEY_SUBMIT || key == KEY_SUBMIT2);
  }

  protected boolean isDirectionKey(long key) {
    return (key == KEY_UP || key == KEY_DOWN || key == KEY_LEFT || key == KEY_RIGHT);
  }

  /**
   * Covers the keypad add and subtract keys, the main-keyboard equals and minus keys, and zero on
   * both; onKeyDown decides which modifiers each one needs.
   */
  protected boolean isZoomKey(long key) {
    return (key == KeyEvent.VK_0 || key == KeyEvent.VK_NUMPAD0 ||
        key == KeyEvent.VK_ADD || key == KeyEvent.VK_EQUALS || key == KeyEvent.VK_SUBTRACT || key == KeyEvent.VK_MINUS);
  }

  /**
   * Refreshed from isShortcutKey on each UI event in handleEvent; while true, doDirectionKey skips
   * both focus steps and only scrolls.
   */
  private boolean shouldScrollOnly = false;

  protected boolean scrollOnly() {
    return shouldScrollOnly;
  }

  private boolean shouldFocusOnly = false;

  protected boolean focusOnly() {
    return shouldFocusOnly;
  }

  private void changeZoom(int factor) {
    CSSLayout cssLayout = pilot.getCSSLayout();
    // Relative change: no bounds are applied before the new value is handed to setLayoutZoom.
    cssLayout.setLayoutZoom(cssLayout.getLayoutZoom() + factor);
  }

  private void resetZoom() {
    pilot.getCSSLayout().setLayoutZoom(256);
  }

  public void handleEvent(Event domEvent) {

    DOMEvent de = (DOMEvent) domEvent;
    // An event whose default is already done gets nothing here, not even its own attached action.
    if (de.isDefaultDone()) {
      return;
    }

    // The attached action runs first and can claim the default by marking it done, which stops all
    // handling below.
    EventListener eventAction = de.getAction();
    if (eventAction != null) {
      eventAction.handleEvent(de);
      if (de.isDefaultDone()) {
        return;
      }
    }

    if (de instanceof DOMUIEvent) {
      // Non-UI events leave the flag from the previous UI event in place.
      shouldScrollOnly = (((DOMUIEvent) de).isShortcutKey());
    }

    DNode target = de.target;

    switch (de.typeId) {

      case 5: // mouse move
        // Update the cursor so the object that the mouse moved to is changed
        updateCursor(target);

      // Mouse move has no break, so after the cursor update it falls into the link and popup
      // handling below; for a move, handleDefaultActionOnLinks only updates the status line.
      case 1: // click
      case 6: // mouse over
      case 7: // mouse out

        // The loop climbs event-chain parents from the target and stops at the first node that
        // claims the event, so the innermost matching element wins.
        DOMUIEvent deu = (DOMUIEvent) de;
        if (!deu.isPopupTrigger) {

          DNode n = target;
          while (n != null) {

            // For tags 15 and 47, only a plain click whose press raised no popup is redispatched
            // to that node; moves, overs and outs keep climbing past them, while tags 1 and 6 take
            // every event type.
            int tag = n.tagId;

            if (tag == 1 || tag == 6) {
              // Link element: perform its default action
              handleDefaultActionOnLinks(deu, (DElement) n);
              return;

            } else if (!deu.isMousePressPopupTrigger
                && deu.typeId == 1
                && (tag == 15 || tag == 47)) {
              // Native control handling
              n.dispatchEvent(deu);
              return;
            }

            n = DDocument.getEventChainParent(n, de);
          }

        } else {

          // A popup trigger replaces the original event: the original is stopped and cancelled,
          // then a new event of type 24 carrying its UI data goes to the target.
          DDocument doc = pilot.getDDocument();
          DOMUIEvent popup = (DOMUIEvent) doc.createDOMEvent(24);
          popup.copyUIDataFrom(de);
          de.stopPropagation();
          de.preventDefault();
          target.dispatchEvent(popup);

        }

        break;

      case 3: { // mouse press
        // A press inside a button targets the button itself; the focus goes to
        // the first focusable element up the event chain.
        DNode tmp = target;
        // The button lookup walks DOM parents, while the focus search below walks event-chain
        // parents, so the two can pass through different nodes.
        while (tmp != null) {
          if (tmp.getNameId() == 15) {
            target = tmp;
            break;
          }
          tmp = (DNode) tmp.getParentNode();
        }

        tmp = target;
        // If nothing focusable is found, the walk ends with null and focus is cleared, so a press
        // on plain content drops the current focus.
        while (tmp != null) {
          if (tmp instanceof DElement) {
            if (((DElement) tmp).isFocusable()) {
              break;
            }
          }
          tmp = DDocument.getEventChainParent(tmp, de);
        }
        focusManager.setFocusedBox(tmp); // can be null

        deu = (DOMUIEvent) de;

        // The popup on a press goes to the possibly retargeted button, not to the original target.
        if (target != null && deu.isPopupTrigger) {
          DDocument doc = pilot.getDDocument();
          DOMUIEvent popup = (DOMUIEvent) doc.createDOMEvent(24);
          popup.copyUIDataFrom(de);
          de.stopPropagation();
          de.preventDefault();
          target.dispatchEvent(popup);
        }

        // Clear selected text if the application clipboard isn't present and
        // the mouse was pressed on an element with name id 82 or on a text or
        // password input box
        if (target != null) {
          boolean isDeselectionTarget = false;
          if (target.getNameId() == 82) {
            isDeselectionTarget = true;
          } else if (target.getNameId() == 47) {
            DInputElement dei = (DInputElement) target;
            String type = dei.getType();
            // Inputs of any other type keep the selection.
            if (type.equals("text") || type.equals("password")) {
              isDeselectionTarget = true;
            }
          }
          if (isDeselectionTarget && !applicationClipboardPresent) {
            pilot.getCSSLayout().clearSelection();
          }
        }

        break;
      }

      case 4: // mouse release

        deu = (DOMUIEvent) de;

        // No click is synthesized for a release whose press was a popup trigger, or when
        // getMouseButtons() reports 4, unless the release itself is a popup trigger.
        if (!deu.isPopupTrigger && (deu.isMousePressPopupTrigger || (deu.getMouseButtons() == 4))) {
          break;
        }

        // A click is produced only when the related node and the target resolve to the same node
        // after the retargeting below.
        DNode relatedNode = (DNode) deu.getRelatedNode();

        // If the related node is the root view, retarget both to its body.
        DNode body = convertTargetToBody(target, relatedNode);
        if (body != null) {
          relatedNode = body;
          target = body;
        }

        // A release inside a button is handled by the button
        DNode tmp = target;
        // The related node is forced to the button as well, so any release inside a button yields
        // a click on it, whatever the related node was.
        while (tmp != null) {
          if (tmp.getNameId() == 15) {
            target = tmp;
            relatedNode = tmp;
            break;
          }
          tmp = (DNode) tmp.getParentNode();
        }

        if (relatedNode == target) {

          int clickId = 1;
          int clickCounter = deu.getDetail();
          // getDetail is treated as a click count: detail 1 or 3 makes a type 1 event, while 2 or
          // 4 makes type 2.
          if ((clickCounter & 1) == 0) {
            clickId = 2; // double click
          }

          DDocument doc = pilot.getDDocument();
          DOMUIEvent click = (DOMUIEvent) doc.createDOMEvent(clickId);
          click.copyUIDataFrom(de);
          target.dispatchEvent(click);
        }

        break;

      case 8: // key press
        onKeyPress((DOMUIEvent) de);
        break;

      case 9: // key down
        onKeyDown((DOMUIEvent) de);
        break;

      case 10: // key up
        onKeyUp((DOMUIEvent) de);
        break;

      case 21: // focus gained
        onFocus((DOMUIEvent) de);
        break;

      case 22: // focus lost
        onBlur((DOMUIEvent) de);
        break;

    }
  }

  // Returns the body child of the related node if that node is the root view.
  private DNode convertTargetToBody(DNode target, DNode relatedNode) {
    // Returns null when the related node is not id 43 or has no direct child with id 13; the
    // caller then keeps both nodes unchanged.
    if (relatedNode != null && relatedNode.getNameId() == 43) {
      for (DNode child = relatedNode.first; child != null; child = child.next) {
        if (child.getNameId() == 13) {
          return child;
        }
      }
    }
    return null;
  }

  // This routine is called for every mouse Move event to do
  // cursor switching when the cursor is over different objects.
  private void updateCursor(DNode node) {

    // Same node as last time: the cursor is left as it is.
    if (lastNode == node) {
      return;
    }

    DocPane pane = pilot.getDocPane();
    if (pane == null) {
      return;
    }

    // lastNode is updated only once a pane exists, so a move made before the pane appears is
    // recomputed on the next move.
    lastNode = node;
    CSSLayout layout = this.pilot.getCSSLayout();
    CSSBox cssBox = layout.findCSSBox(node);
    // Any CSS cursor of zero or more wins; only a value of -1 or lower lets this method choose
    // one.
    if (cssBox != null && cssBox.css.cursor > -1) {
      // if cursor has been calculated in css then do nothing.
      return;
    }

    if (node instanceof DTextNode) {
      // check for anchor.
      while (node != null && !(node instanceof DDocument)) {
        node = node.getParentDNode();
        if (node instanceof DHrefElement) {
          DHrefElement hrefNode = (DHrefElement) node;
          if (hrefNode.getAttribute(46) != null) {
            pane.setCursor(Cursor.HAND_CURSOR);
            return;
          }
        }
        if (node instanceof DInputElement) {
          DInputElement inputElement = (DInputElement) node;
          if (inputElement.getType().equals("button")) {
            pane.setCursor(Cursor.DEFAULT_CURSOR);
          }
          return; // stop looking for node's parents
        }
      } // end while

      // Reached only when no link or input ancestor was found; with text selection disabled, the
      // previous cursor stays.
      if (((DocPaneXml) pane).enableTextSelection) {
        pane.setCursor(Cursor.TEXT_CURSOR);
      }

    } else if (node != null) {
      // check for anchor
      if (node instanceof DAreaElement) {
        // Area elements show the hand only when they have an href; every other non-text node gets
        // the default cursor.
        DAreaElement area = (DAreaElement) node;
        if (area.getHref() != null) {
          pane.setCursor(Cursor.HAND_CURSOR);
        } else {
          pane.setCursor(Cursor.DEFAULT_CURSOR);
        }
      } else {
        pane.setCursor(Cursor.DEFAULT_CURSOR);
      }

    } else {
      pane.setCursor(Cursor.DEFAULT_CURSOR);
    }

  }

  // Finds the BUTTON parent of a given node, stopping at the body.
  private DNode getButtonBox(DNode n) {
    // Returns the nearest id-15 node, counting the node itself, or null once id 13 or the top is
    // reached first.
    while (n != null) {
      if (n.getNameId() == 15) {
        return n;
      } else if (n.getNameId() == 13) {
        return null;
      }
      n = (DNode) n.getParentNode();
    }
    return null;
  }

  /**
   * Holds the last tab action as its key code plus one when shift is held, so Tab is 9 and
   * Shift+Tab is 10; -1 means none.
   */
  private long previousTabAction = -1;

  public static final String ACCESSIBILTIY_NONE = "none";
  public static final String ACCESSIBILTIY_JAVA = "java";
  public static final String ACCESSIBILTIY_JAWS = "jaws";
  static String accessibility = ACCESSIBILTIY_NONE;
  static boolean isAccessible = false;

  static {
    // A runtime without getSystemSelection makes getMethod throw, and the catch leaves the flag
    // false; a null result also leaves it false.
    Toolkit t = Toolkit.getDefaultToolkit();
    Class toolkitClass = Toolkit.class;
    Class[] mArgs = new Class[0];
    try {
      Method clipMethod = toolkitClass.getMethod("getSystemSelection", mArgs);
      Clipboard clippy = (Clipboard) clipMethod.invoke(t, mArgs);
      if (clippy != null) {
        applicationClipboardPresent = true;
      }
    } catch (Exception ex) {
      // we don't care
    }
    // With the property unset, accessibility is none, so isAccessible is true only when the
    // property is set to java or jaws.
    accessibility = Defs.sysProperty("ice.pilots.html4.swing.accessible", ACCESSIBILTIY_NONE);
    if (accessibility.equalsIgnoreCase(ACCESSIBILTIY_JAVA) || accessibility.equalsIgnoreCase(ACCESSIBILTIY_JAWS)) {
      isAccessible = true;
    }
  }

  private void onKeyDown(DOMUIEvent de) {

    // A default cancelled by an earlier listener skips all key handling below.
    if (de.isDefaultCancelled()) {
      return;
    }

    long chr = de.getKeyCode();
    // Ctrl+Tab skips this block and reaches the checks below.
    if (isTabKey(chr) && !de.getCtrlKey()) {

      // Same tab action twice with nothing focused: move focus outside the document
      if (previousTabAction == (chr + (de.getShiftKey() ? 1 : 0))
          && (focusManager.getFocusedElement() == null)) {
        previousTabAction = -1;
        if (JavaVersion.isV14orGreater()) {
          if (de.getShiftKey()) {
            focusManager.previousExternalFocus();
          } else {
            focusManager.nextExternalFocus();
          }
        }
        return;
      }

      previousTabAction = (chr + (de.getShiftKey() ? 1 : 0));

      int itmp;
      if (de.getShiftKey()) {
        itmp = focusManager.previousFocus();
      } else {
        itmp = focusManager.nextFocus();
      }
      // A result of -1 from nextFocus or previousFocus means there was no focus target; any other
      // value clears the text selection.
      if (itmp != -1) {
        // If focus advanced, deselect any current selection
        pilot.getCSSLayout().clearSelection();
      }

      boolean handled = false;
      // The exit handler is asked only when traversal ran out. If it accepts, focus is cleared;
      // otherwise the index is applied as is. The default is prevented either way.
      if (focusExitHandler != null && itmp == -1) {
        if (de.getShiftKey()) {
          handled = focusExitHandler.focusExit(411);
        } else {
          handled = focusExitHandler.focusExit(9);
        }
      }
      if (handled) {
        focusManager.setFocusedBox(null);
        de.preventDefault();
      } else {
        focusManager.setFocusedBox(itmp);
        de.preventDefault();
      }

      DNode focusNode = focusManager.getFocusedElement();
      // Tabbing onto a text input selects its contents; password and other inputs are left as they
      // are.
      if (focusNode != null && focusNode instanceof DInputElement) {
        DInputElement focusElement = (DInputElement) focusNode;
        String type = focusElement.getType();
        if (type.equals("text")) {
          focusElement.select();
        }
      }
      return;
    }

    // With nothing focused, or focus on tag 1, the action key scrolls one page down. Ids 71 and 82
    // and text, password or typeless inputs keep the key. Any other focused element gets a
    // synthetic click.
    if (isActionKey(chr)) {
      DNode dnode = focusManager.getFocusedElement();
      if (dnode == null) {
        scrollHandler.scrollRequest(KEY_PGDOWN);
        return;
      }

      int tmp = dnode.getNameId();
      if (tmp == 1) {
        // scroll only
        scrollHandler.scrollRequest(KEY_PGDOWN);
        return;
      } else if (tmp == 71) {
        return;
      } else if (tmp == 82) {
        return;
      } else if (tmp == 47) {
        String tt = ((DInputElement) dnode).getType();
        if (tt == null) {
          return;
        } else if (tt.equalsIgnoreCase("text") || tt.equalsIgnoreCase("password")) {
          // text and password boxes keep the key for typing
          return;
        }
      }
      doAction(dnode);
      de.preventDefault();
    }

    // Unshifted arrows without Alt go to focus or scroll, and with Alt they do nothing; shifted
    // arrows skip this block and reach the selection keys at the end.
    if (isDirectionKey(chr) && !de.getShiftKey()) {
      // shift + to maintain current select text.
      if (!de.getAltKey()) {
        if (doDirectionKey((int) chr)) {
          de.preventDefault();
        }
      }
      return;
    }

    if (isZoomKey(chr)) {
      // Zoom keys return below even when this property disables them, so they never reach
      // scrolling or the clipboard keys.
      if (!Defs.booleanProperty("ice.pilots.html4.disableZoomKeys", false)) {
        switch ((int) chr) {
          case KeyEvent.VK_MINUS:
            if (de.isShortcutKey()) {
              changeZoom(-ZOOM_FACTOR);
              de.preventDefault();
            }
            break;
          case KeyEvent.VK_0:
          case KeyEvent.VK_NUMPAD0:
            if (de.isShortcutKey()) {
              resetZoom();
              de.preventDefault();
            }
            break;
          case KeyEvent.VK_EQUALS:
            if (de.isShortcutKey()) {
              changeZoom(ZOOM_FACTOR);
              de.preventDefault();
            }
            break;
          // The keypad keys also require Ctrl to be up, whereas the main-keyboard keys need only
          // the shortcut modifier.
          case KeyEvent.VK_ADD:
            if (de.isShortcutKey() && !de.getCtrlKey()) {
              changeZoom(ZOOM_FACTOR);
              de.preventDefault();
            }
            break;
          case KeyEvent.VK_SUBTRACT:
            if (de.isShortcutKey() && !de.getCtrlKey()) {
              changeZoom(-ZOOM_FACTOR);
              de.preventDefault();
            }
            break;
        }
      }
      return;
    }

    // dont scroll when a painter is active.
    if (de.getObjectPainter() != null) {
      return;
    }

    // scrollAction handles only page up, page down, home and end; anything else, including Shift
    // and Ctrl+Shift arrows, falls to the switch.
    if (!scrollAction((int) chr)) {
      switch ((int) chr) {
        // Each arrow selection change is also posted to the clipboard; with text selection
        // disabled, these keys do nothing here.
        case KeyEvent.VK_LEFT:
          if (((DocPaneXml) pilot.getDocPane()).enableTextSelection) {
            if (de.getCtrlKey() && de.getShiftKey()) {
              pilot.getCSSLayout().selectWordLeft();
              pilot.getCSSLayout().postSelectedToClipboard();
              de.preventDefault();
            } else if (de.getShiftKey()) {
              pilot.getCSSLayout().selectCharLeft();
              pilot.getCSSLayout().postSelectedToClipboard();
              de.preventDefault();
            }
          }
          break;

        case KeyEvent.VK_RIGHT:
          if (((DocPaneXml) pilot.getDocPane()).enableTextSelection) {
            if (de.getCtrlKey() && de.getShiftKey()) {
              pilot.getCSSLayout().selectWordRight();
              pilot.getCSSLayout().postSelectedToClipboard();
              de.preventDefault();
            } else if (de.getShiftKey()) {
              pilot.getCSSLayout().selectCharRight();
              pilot.getCSSLayout().postSelectedToClipboard();
              de.preventDefault();
            }
          }
          break;

        case KeyEvent.VK_UP:
          if (((DocPaneXml) pilot.getDocPane()).enableTextSelection) {
            if (de.getShiftKey()) {
              pilot.getCSSLayout().selectSentenceLeft();
              pilot.getCSSLayout().postSelectedToClipboard();
              de.preventDefault();
            }
          }
          break;

        case KeyEvent.VK_DOWN:
          if (((DocPaneXml) pilot.getDocPane()).enableTextSelection) {
            if (de.getShiftKey()) {
              pilot.getCSSLayout().selectSentenceRight();
              pilot.getCSSLayout().postSelectedToClipboard();
              de.preventDefault();
            }
          }
          break;

        // Unlike the arrow selections, select all is not posted to the clipboard.
        case KeyEvent.VK_A:
          if (((DocPaneXml) pilot.getDocPane()).enableTextSelection) {
            if (de.isShortcutKey()) {
              pilot.getCSSLayout().selectAll();
              de.preventDefault();
            }
          }
          break;

        case KeyEvent.VK_C:
        case KeyEvent.VK_X:
        case KeyEvent.VK_INSERT:
          // All three copy the selection when the shortcut modifier is held, and the default is
          // prevented even when nothing was selected.
          if (de.isShortcutKey()) {
            copySelectedToClipboard();
            de.preventDefault();
          }
          break;
      }

    } else {
      // Scrolling consumed the key event
      de.preventDefault();
    }
  }

  /**
   * Tries in order a local directional focus move, a scroll, the exit handler and a global focus
   * move, stopping at the first success. With accessibility on, it always returns false so the key
   * stays unconsumed. Because an installed exit handler always ends the chain, the global move
   * runs only when none is set.
   */
  protected boolean doDirectionKey(int dir) {
    if (isAccessible) {
      return false;
    }
    if (!scrollOnly() && focusManager.localDFM(dir)) {
      return true;
    } else if (!focusOnly() && scrollHandler.scrollRequest(dir)) {
      return true;
    } else if (focusExitHandler != null) {
      boolean retval = focusExitHandler.focusExit(dir);
      if (retval) {
        focusManager.setFocusedBox(null);
      }
      return retval;
    } else if (!scrollOnly() && focusManager.globalDFM(dir)) {
      return true;
    } else {
      return false;
    }
  }

  private void processFormSubmitKey(DOMUIEvent de) {

    // Only a focused element can act on Enter; with nothing focused, this does nothing.
    DNode dnode = focusManager.getFocusedElement();
    if (dnode == null) {
      return;
    }

    if (dnode instanceof DInputElement) {

      DInputElement in = (DInputElement) dnode;
      String tt = in.getType();
      // In a text or password box, Enter asks the form to submit, and the default is prevented
      // only if submitUsingSubmitkey returns true; a box outside any form does nothing.
      if (tt.equalsIgnoreCase("text") || tt.equalsIgnoreCase("password")) {
        DFormElement form = in.getDForm();
        if (form != null) {
          if (form.submitUsingSubmitkey()) {
            de.preventDefault();
          }
        }

      } else if (tt.equalsIgnoreCase("button") || tt.equalsIgnoreCase("submit")
          || tt.equalsIgnoreCase("image") || tt.equalsIgnoreCase("reset")) {
        // Button-like inputs and href elements get a synthetic click; other input types and
        // elements ignore Enter.
        doAction(dnode);
        de.preventDefault();
      }

    } else if (dnode instanceof DHrefElement) {
      doAction(dnode);
      de.preventDefault();
    }

  }

  private void onKeyPress(DOMUIEvent de) {
    if (de.isDefaultCancelled()) {
      return;
    }

    long chr = de.getKeyCode();

    // If ENTER is processed on KEY_PRESS
    if (JavaVersion.isV12orGreater() && isFormSubmitKey(chr)) {
      // Enter is handled here on Java 1.2 and later and in onKeyUp before that, so exactly one of
      // the two paths acts on a given runtime.
      processFormSubmitKey(de);
      return;
    }

    if (de.getAltKey()) {

      // The character code replaces the key code here, so the access-key lookup depends on the
      // typed character.
      chr = de.getCharCode();
      // This range check runs on the char code from an Alt press without shift and moves a
      // lowercase letter down by the lowercase-uppercase distance of 32: 'b' (98) becomes 66.
      if (!de.getShiftKey() && chr >= 'a' && chr <= 'z') {
        chr -= ('a' - 'A');
      }
      // The event is cancelled only when the focus manager claims the access key.
      if (focusManager.processAccessKey(chr)) {
        de.preventDefault();
      }

    }

  }

  private void onKeyUp(DOMUIEvent de) {
    if (de.isDefaultCancelled()) {
      return;
    }

    long chr = de.getKeyCode();

    // If ENTER is processed on KEY_UP
    if (!JavaVersion.isV12orGreater() && isFormSubmitKey(chr)) {
      processFormSubmitKey(de);
      return;
    }

  }

  /**
   * Scrolls just enough to bring the point from findPosition into view. Example: scroll 0, pane
   * width 800 and x 900 give newX = 5 + 900 - 800 = 105; scroll 0, pane height 600, y 700 and box
   * height 20 give newY = 20 + 700 - 600 = 120.
   */
  private void onFocus(DOMUIEvent de) {
    DocPane dp = pilot.getDocPane();
    Rectangle box = new Rectangle();
    pilot.getView().findBoundingBox((DNode) de.getTarget(), box);
    Point p = new Point();
    pilot.getView().findPosition((DNode) de.getTarget(), p);

    int sx = dp.getScrollX();
    int sy = dp.getScrollY();
    int pw = dp.getPaneWidth();
    int ph = dp.getPaneHeight();

    int newX = sx, newY = sy;

    if (p.x < sx || p.x > (sx + pw)) {
      if (p.x < sx) {
        newX = p.x;
      } else {
        newX = 5 + p.x - pw;
      }
    }

    if (p.y < sy || p.y > (sy + ph)) {
      if (p.y < sy) {
        newY = p.y;
      } else {
        newY = box.height + p.y - ph;
      }
    }

    // Nothing is requested when the point is already in view, and only an actual change marks the
    // layout as scrolled to focus.
    if ((newX != sx) || (newY != sy)) {
      scrollHandler.scrollRequest(newX, newY);
      pilot.getCSSLayout().setScrollToFocus(true);
    }
  }

  private void onBlur(DOMUIEvent de) {

  }

  protected void doAction(DNode node) {
    // Without a document nothing is dispatched; otherwise a fresh type 1 event, the type
    // handleEvent treats as a click, goes to the node.
    DDocument doc = (DDocument) pilot.getDocument();
    if (doc == null) {
      return;
    }
    DOMEvent clickevent = doc.createDOMEvent(1);
    node.dispatchEvent(clickevent);
  }

  /**
   * Returns false for every key other than the four paging keys without asking the scroll handler;
   * for those keys, it returns whether the handler scrolled.
   */
  private boolean scrollAction(int keycode) {
    switch (keycode) {
      case KEY_PGDOWN:
      case KEY_PGUP:
      case KEY_END:
      case KEY_HOME:
        break;
      default:
        return false;
    }
    return scrollHandler.scrollRequest(keycode);
  }

  private void handleDefaultActionOnLinks(DOMUIEvent domEvent, DElement elem) {
    String loc = elem.getAttribute(46);
    if (loc == null) {
      return;
    }
    // A bare # href still updates the status line but never navigates.
    boolean hash = (loc.equals("#"));
    boolean mouseMoveUpdate = false;
    // Only tag 1 over an image with isMap set gets the click position appended: at position 10,20,
    // href x becomes x?10,20, and mouse over then also updates the status line.
    if (elem.tagId == 1 && domEvent.target instanceof DImageElement && !hash) {
      DImageElement imgElem = (DImageElement) domEvent.target;
      if (imgElem.getIsMap()) {
        loc += "?" + domEvent.posX + "," + domEvent.posY;
        mouseMoveUpdate = true;
      }
    }

    DDocument doc = pilot.getDDocument();
    // The status line and renderContent both receive the value from doc.resolveUrl, not the raw
    // attribute.
    loc = doc.resolveUrl(loc);
    switch (domEvent.typeId) {
      case 5: // mouse move
        pilot.firePropertyChange("statusLine", null, loc);
        break;
      case 1: // click
        if (hash) {
          return;
        }
        // Clicks whose press opened a popup, and clicks with a non-zero getButton value, do not
        // navigate.
        if (domEvent.isMousePressPopupTrigger) {
          return;
        }
        int button = domEvent.getButton();
        if (button != 0) {
          return; // primary button only
        }

        // An empty or missing attribute 108 falls back to the document's base target, where the
        // resolved URL is rendered.
        String target = elem.getAttribute(108);
        if (target == null || target.length() == 0) {
          target = doc.getBaseTarget();
        }
        pilot.renderContent(loc, null, target);
        break;
      case 6: // mouse over
        // Plain links leave the status line unchanged on mouse over, since mouse moves already
        // update it.
        if (mouseMoveUpdate) {
          pilot.firePropertyChange("statusLine", null, loc);
        }
        break;
      case 7: // mouse out
        // Mouse out always clears the status line to an empty string.
        pilot.firePropertyChange("statusLine", null, "");
        break;
    }
  }

  public FocusExitHandler getFocusExitHandler() {
    return focusExitHandler;
  }

  /**
   * Replacing the handler takes effect on the next tab or arrow key; null turns exit handling off.
   */
  public void setFocusExitHandler(FocusExitHandler feh) {
    focusExitHandler = feh;
  }
}
