/*
 * Carries the state of a keyboard or mouse event (key and char codes, modifier flags, client,
 * screen, offset and scroll coordinates, a pressed-button bit mask, a painter and a view) and
 * exposes it through the DOM UIEvent and MouseEvent getters and to script. Script access goes
 * through toDynamicId, which turns a property name into a positive field id, a negative method id,
 * or 0. The three public dynamic entry points dispatch on that id and hand 0 to DOMEvent. The
 * button value seen by script depends on whether the document pane emulates MSIE events: emulation
 * exposes the raw bit mask, otherwise the DOM button number derived from it.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.util.Defs;

import java.awt.Toolkit;

import org.w3c.dom.Node;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.events.UIEvent;
import org.w3c.dom.views.AbstractView;

/**
 * JavaScript version of a UIEvent
 */
public class DOMUIEvent extends DOMEvent implements UIEvent, MouseEvent {

    // Button constants
    public static final short BUTTON_NONE = 0;
    /**
     * Each constant is a bit mask with 1 for left, 2 for right and 4 for middle, so combinations
     * are sums; for example BUTTON_LEFT_MIDDLE is 1 + 4 = 5.
     */
    public static final short BUTTON_LEFT = 1;
    public static final short BUTTON_RIGHT = 2;
    public static final short BUTTON_LEFT_RIGHT = 3;
    public static final short BUTTON_MIDDLE = 4;
    public static final short BUTTON_LEFT_MIDDLE = 5;
    public static final short BUTTON_RIGHT_MIDDLE = 6;
    public static final short BUTTON_ALL = 7;

    // UI Event fields
    long keyCode, charCode;
    boolean altKey = false, shiftKey = false, ctrlKey = false, metaKey = false;
    /**
     * Raw modifier mask, compared as a whole against the toolkit's menu shortcut mask in
     * isShortcutKey.
     */
    int modifiers;
    int detail;
    int scrollX = 0;
    int scrollY = 0;
    int clientX,clientY;
    int screenX,screenY;
    /**
     * Holds a BUTTON_* bit mask, not a DOM button number; setButton and getButton convert between
     * the two.
     */
    short mouseButtons = 0;

    // UI Event properties
    boolean isPopupTrigger=false;
    boolean isMousePressPopupTrigger = false;
    /**
     * The painter and view are shared by reference when copyUIDataFrom copies an event.
     */
    ObjectPainter objectPainter = null;
    AbstractView abstractView = null;

    // MSIE key codes
    static final int MSIE_DELETE_CODE = 46;
    static final int MSIE_ENTER_CODE = 13;
    static final int MSIE_INSERT_CODE = 45;
    static final int MSIE_MINUS_CODE = 189;

    DOMUIEvent(DDocument doc, int id) {
        super(doc, id);
    }

    /**
     * Reads the flag from the pilot's doc pane on every call, so it follows the current pane
     * setting; the cast requires that pane to be a DocPaneXml.
     */
    private boolean is_msie_event_emulation() {
        DocPaneXml docPane = (DocPaneXml)doc.getPilot().getDocPane();
        return docPane.is_msie_event_emulation();
    }

    @Override
    protected void copyUIDataFrom(DOMEvent a_source) {
        super.copyUIDataFrom(a_source);
        // Superclass data is copied first; when the source is a plain DOMEvent nothing below runs
        // and this event keeps its own UI fields.
        if (a_source instanceof DOMUIEvent) {
            final DOMUIEvent source = (DOMUIEvent)a_source;
            keyCode = source.keyCode;
            charCode = source.charCode;
            altKey = source.altKey;
            shiftKey = source.shiftKey;
            ctrlKey = source.ctrlKey;
            metaKey = source.metaKey;
            modifiers = source.modifiers;
            detail = source.detail;
            scrollX = source.scrollX;
            scrollY = source.scrollY;
            clientX = source.clientX;
            clientY = source.clientY;
            screenX = source.screenX;
            screenY = source.screenY;
            mouseButtons = source.mouseButtons;
            // The painter and view are copied as references, so both events point to the same
            // objects afterwards.
            objectPainter = source.objectPainter;
            abstractView = source.abstractView;
            isPopupTrigger = source.isPopupTrigger;
            isMousePressPopupTrigger = source.isMousePressPopupTrigger;
        }
    }

    // **************************************************************
    //                 UIEvent Interface
    // **************************************************************
    public AbstractView getView() {
        return abstractView;
    }
    public int getDetail() {
        return detail;
    }

    // **************************************************************
    //                 MouseEvent Interface
    // **************************************************************
 
    public int getScreenX() {
        return screenX;
    }
    public int getScreenY() {
        return screenY;
    }
    public int getClientX() {
        return clientX;
    }
    public int getClientY() {
        return clientY;
    }
    
    public long getCharCode() {
        return charCode;
    }
    public long getKeyCode() {
        return keyCode;
    }
    public boolean getCtrlKey() {
        return ctrlKey;
    }
    public boolean getShiftKey() {
       return shiftKey;
    }
    public boolean getAltKey() {
       return altKey;
    }
    public boolean getMetaKey() {
       return metaKey;
    }
    public int getModifiers() {
        return modifiers;
    }
    public boolean isShortcutKey() {
        if(Defs.booleanProperty("java.awt.headless",false) == true)
            // If running headless, we don't have a window toolkit to play games with
            return false;
        // The comparison is exact equality, so a modifier mask holding the shortcut bits plus any
        // other bit gives false.
        return modifiers == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    }


    public short getButton() {
        // mouseButtons is a bit mask that indicates which buttons are pressed,
        // not the button that caused the event
        switch(mouseButtons) {
        case BUTTON_LEFT:
        case BUTTON_ALL:
        case BUTTON_LEFT_MIDDLE:
        case BUTTON_LEFT_RIGHT:
            return 0;
        case BUTTON_RIGHT_MIDDLE:
        case BUTTON_MIDDLE:
            return 1;
        case BUTTON_RIGHT:
            return 2;
        default:
            return 0;
        }
    }
    public short getMouseButtons() {
        return mouseButtons;
    }

    public Node getRelatedNode() {
        return relatedNode;
    }
    /**
     * Both related-node getters return the same inherited relatedNode.
     */
    public EventTarget getRelatedTarget() {
        return relatedNode;
    }

    public void initUIEvent(String typeArg,
                            boolean canBubbleArg,
                            boolean cancelableArg,
                            AbstractView viewArg, 
                            int detailArg) {
        // initEvent runs first so the type and propagation flags are in place before the UI
        // fields; view and detail are then overwritten unconditionally, a null view included.
        initEvent(typeArg,canBubbleArg,cancelableArg);
        abstractView = viewArg;
        detail = detailArg;
    }

    public void initMouseEvent(String typeArg,
                               boolean canBubbleArg,
                               boolean cancelableArg,
                               AbstractView viewArg,
                               int detailArg,
                               int screenXArg,
                               int screenYArg,
                               int clientXArg,
                               int clientYArg,
                               boolean ctrlKeyArg,
                               boolean altKeyArg,
                               boolean shiftKeyArg,
                               boolean metaKeyArg,
                               short buttonArg,
                               EventTarget relatedTargetArg) {

        initUIEvent(typeArg,canBubbleArg,cancelableArg,viewArg,detailArg);
        screenX = screenXArg;
        screenY = screenYArg;
        clientX = clientXArg;
        clientY = clientYArg;
        ctrlKey = ctrlKeyArg;
        altKey = altKeyArg;
        shiftKey = shiftKeyArg;
        metaKey = metaKeyArg;
        // buttonArg is a DOM button number; setButton turns it into a mask, so 2 becomes
        // BUTTON_RIGHT and any unknown value becomes BUTTON_LEFT.
        setButton(buttonArg);
        // The cast requires the related target to be a DNode or null; any other EventTarget throws
        // ClassCastException.
        relatedNode = (DNode)relatedTargetArg;
    }

    public void setClientCoords(int new_x,int new_y, int new_scrollX,int new_scrollY) {
        // Sets the inherited posX/posY and clientX/clientY to the same point, so offsetX/offsetY
        // and x/y agree until setPosX or setPosY changes the offset alone.
        posX = new_x;
        posY = new_y;
        clientX=new_x;
        clientY=new_y;
        scrollX = new_scrollX;
        scrollY = new_scrollY;
    }
    public void setScreenCoords(int x, int y) {
        screenX=x;
        screenY=y;
    }
    public void setKeyCode(long kc) {
        keyCode = kc;
    }
    public void setCharCode(long cc) {
        charCode = cc;
    }
    public void setAltKey(boolean val) {
        altKey = val;
    }
    public void setCtrlKey(boolean val) {
        ctrlKey = val;
    }
    public void setShiftKey(boolean val) {
       shiftKey = val;
    }
    public void setMetaKey(boolean val) {
       metaKey = val;
    }
    public void setModifiers(int modifiers) {
        this.modifiers = modifiers;
    }

        // mouseButtons is a bit mask that indicates which buttons are pressed,
        // not the button that caused the event
    public void setButton(short value) {
        // Inverse of getButton for single buttons: 0 gives BUTTON_LEFT (1), 1 gives BUTTON_MIDDLE
        // (4) and 2 gives BUTTON_RIGHT (2). Any other value, negatives included, falls back to
        // BUTTON_LEFT. So setButton(1) followed by getButton() returns 1 again.
        switch(value) {
        case 0:
            mouseButtons = BUTTON_LEFT;
            break;
        case 1:
            mouseButtons = BUTTON_MIDDLE;
            break;
        case 2:
            mouseButtons = BUTTON_RIGHT;
            break;
        default:
            mouseButtons = BUTTON_LEFT;
        }
    }
    /**
     * Stores the mask unchanged with no range check; the script setter uses it instead of
     * setButton when MSIE emulation is on.
     */
    public void setMouseButtons(short value) {
        mouseButtons = value;
    }

    // **************************************************************
    //              Properties
    // **************************************************************

    public boolean isPopupTrigger() {
        return isPopupTrigger;
    }

    public boolean isMousePressPopupTrigger() {
        return isMousePressPopupTrigger;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setPopupTrigger(boolean trigger){
        isPopupTrigger = trigger;
    }

    public void setMousePressPopupTrigger(boolean trigger){
        isMousePressPopupTrigger = trigger;
    }

    // 
    // Javascript
    //

    /**
     * mouse pos relative the upper left corner of the painter
     */
    public void setPosX(int val) {
        posX = val;
    }
    public void setPosY(int val) {
        posY = val;
    }

    /**
     * Private, so apart from setClientCoords only the script setter path changes the scroll
     * values.
     */
    private void setScrollX(int val) {
        scrollX = val;
    }
    private void setScrollY(int val) {
        scrollY = val;
    }


    public void setObjectPainter(ObjectPainter op) {
        objectPainter = op;
    }

    public ObjectPainter getObjectPainter() {
        return objectPainter;
    }

    /**
     * x and y alias the client coordinates, while offsetX and offsetY alias the inherited posX and
     * posY.
     */
    int getX() { return clientX; }

    int getY() { return clientY; }

    int getOffsetX() { return posX; }

    int getOffsetY() { return posY; }

    /**
     * Positive ids name script-visible properties and serve as case labels in the two private
     * dynamic accessors; they must stay distinct and above 0, since 0 means an unknown name.
     */
    private static final int Field_altKey = 1;
    private static final int Field_button = 2;
    private static final int Field_charCode = 3;
    private static final int Field_clientX = 4;
    private static final int Field_clientY = 5;
    private static final int Field_ctrlKey = 6;
    private static final int Field_detail = 7;
    private static final int Field_keyCode = 8;
    private static final int Field_metaKey = 9;
    private static final int Field_objectPainter = 10;
    private static final int Field_offsetX = 11;
    private static final int Field_offsetY = 12;
    private static final int Field_posX = 13;
    private static final int Field_posY = 14;
    private static final int Field_relatedNode = 15;
    private static final int Field_relatedTarget = 16;
    private static final int Field_screenX = 17;
    private static final int Field_screenY = 18;
    private static final int Field_scrollX = 19;
    private static final int Field_scrollY = 20;
    private static final int Field_shiftKey = 21;
    private static final int Field_view = 22;
    private static final int Field_x = 23;
    private static final int Field_y = 24;

    /**
     * Method ids are negative so the public dispatchers can tell methods from fields by sign
     * alone.
     */
    private static final int Method_initMouseEvent = -1;
    private static final int Method_initUIEvent = -2;

    @Override
    public Object getDynamicValue(String name, DynEnv env){
        int id = toDynamicId(name);
        // A negative id is a method, so reading it yields a callable wrapper bound to this event
        // rather than a value.
        if (id < 0) return env.wrapMethod(this, name);
        if (id > 0) return getDynamicValue(id, env);
        // Id 0 means the name is not a UI-event member, so DOMEvent resolves it.
        return super.getDynamicValue(name, env);
    }

    @Override
    public int setDynamicValue(String name, Object value, DynEnv env){
        int id = toDynamicId(name);
        // Method names cannot be assigned; 2 is returned without consulting the superclass.
        if (id < 0) return 2;
        if (id > 0) return setDynamicValue(id, value, env);
        return super.setDynamicValue(name, value, env);
    }

    @Override
    public Object execDynamicMethod(String name, Object[] args, DynEnv env){
        int id = toDynamicId(name);
        // Only negative ids are methods here; field names and unknown names go to the superclass.
        if (id < 0) return execDynamicMethod(id, args, env);
        return super.execDynamicMethod(name, args, env);
    }

    private Object getDynamicValue(int key_id, DynEnv env){
        switch (key_id) {
        case Field_altKey:
            return env.wrapBoolean(getAltKey());
        case Field_button: {
            int button;
            // With emulation the raw mask is returned, otherwise the DOM number; a
            // right-and-middle press reads as 6 in the first case and 1 in the second.
            if (is_msie_event_emulation()) button = getMouseButtons();
            else button = getButton();
            return env.wrapInt(button);
        }
        case Field_charCode:
            return env.wrapLong(getCharCode());
        case Field_clientX:
            return env.wrapInt(getClientX());
        case Field_clientY:
            return env.wrapInt(getClientY());
        case Field_ctrlKey:
            return env.wrapBoolean(getCtrlKey());
        case Field_detail:
            return env.wrapInt(getDetail());
        case Field_keyCode:
            return env.wrapLong(getKeyCode());
        case Field_metaKey:
            return env.wrapBoolean(getMetaKey());
        // The painter, related node, related target and view are returned as Java objects without
        // env wrapping and may be null.
        case Field_objectPainter:
            return getObjectPainter();
        case Field_offsetX:
            return env.wrapInt(getOffsetX());
        case Field_offsetY:
            return env.wrapInt(getOffsetY());
        case Field_posX:
            return env.wrapInt(getPosX());
        case Field_posY:
            return env.wrapInt(getPosY());
        case Field_relatedNode:
            return getRelatedNode();
        case Field_relatedTarget:
            return getRelatedTarget();
        case Field_screenX:
            return env.wrapInt(getScreenX());
        case Field_screenY:
            return env.wrapInt(getScreenY());
        case Field_scrollX:
            return env.wrapInt(getScrollX());
        case Field_scrollY:
            return env.wrapInt(getScrollY());
        case Field_shiftKey:
            return env.wrapBoolean(getShiftKey());
        case Field_view:
            return getView();
        case Field_x:
            return env.wrapInt(getX());
        case Field_y:
            return env.wrapInt(getY());
        default:
            return null;
        }
    }

    // returns 1 when the field is handled (read-only fields are silently ignored), 2 otherwise
    private int setDynamicValue(int key_id, Object value, DynEnv env){
        switch (key_id) {
        // altKey, ctrlKey and metaKey accept writes without storing them, while shiftKey below is
        // writable.
        case Field_altKey:
            return 1;
        case Field_button: {
            // The script value is narrowed to short and then read as a mask under emulation or as
            // a DOM number otherwise, so writing 1 stores mask 1 (left) in one mode and mask 4
            // (middle) in the other.
            short button = env.toShort(value);
            if (is_msie_event_emulation()) setMouseButtons(button);
            else setButton(button);
            return 1;
        }
        case Field_charCode:
            setCharCode(env.toLong(value));
            return 1;
        case Field_clientX:
        case Field_clientY:
        case Field_ctrlKey:
        case Field_detail:
            return 1;
        case Field_keyCode:
            setKeyCode(env.toLong(value));
            return 1;
        case Field_metaKey:
            return 1;
        case Field_objectPainter:
            // toNative must yield an ObjectPainter or null, otherwise the cast throws.
            setObjectPainter((ObjectPainter)env.toNative(value));
            return 1;
        case Field_offsetX:
        case Field_offsetY:
            return 1;
        case Field_posX:
            setPosX(env.toInt(value));
            return 1;
        case Field_posY:
            setPosY(env.toInt(value));
            return 1;
        case Field_relatedNode:
        case Field_relatedTarget:
        case Field_screenX:
        case Field_screenY:
            return 1;
        case Field_scrollX:
            setScrollX(env.toInt(value));
            return 1;
        case Field_scrollY:
            setScrollY(env.toInt(value));
            return 1;
        case Field_shiftKey:
            setShiftKey(env.toBoolean(value));
            return 1;
        case Field_view:
        case Field_x:
        case Field_y:
            return 1;
        default:
            // Unknown ids report 2, the same code the public setter returns for method names.
            return 2;
        }
    }

    private Object execDynamicMethod(int key_id, Object[] args, DynEnv env){
        // Arguments are read by fixed position in DOM order, and env decides what a missing
        // position converts to. The result is void in every case, and an id that is not a method
        // is ignored.
        switch (key_id) {
        case Method_initUIEvent: {
            String eventTypeArg = env.toStr(args, 0);
            boolean canBubbleArg = env.toBoolean(args, 1);
            boolean cancelableArg = env.toBoolean(args, 2);
            AbstractView viewArg = (AbstractView) env.toNative(args, 3);
            int detailArg = env.toInt(args, 4);
            initUIEvent(eventTypeArg, canBubbleArg, cancelableArg, viewArg, detailArg);
            break;
        }
        case Method_initMouseEvent: {
            String eventTypeArg = env.toStr(args, 0);
            boolean canBubbleArg = env.toBoolean(args, 1);
            boolean cancelableArg = env.toBoolean(args, 2);
            AbstractView viewArg = (AbstractView) env.toNative(args, 3);
            int detailArg = env.toInt(args, 4);
            int screenXArg = env.toInt(args, 5);
            int screenYArg = env.toInt(args, 6);
            int clientXArg = env.toInt(args, 7);
            int clientYArg = env.toInt(args, 8);
            boolean ctrlKeyArg = env.toBoolean(args, 9);
            boolean altKeyArg = env.toBoolean(args, 10);
            boolean shiftKeyArg = env.toBoolean(args, 11);
            boolean metaKeyArg = env.toBoolean(args, 12);
            // Position 13 is a DOM button number, which initMouseEvent converts to a mask through
            // setButton.
            short buttonArg = env.toShort(args, 13);
            // The related target must convert to an EventTarget that is also a DNode, because
            // initMouseEvent casts it again.
            EventTarget relatedNodeArg = (EventTarget) env.toNative(args, 14);
            initMouseEvent(eventTypeArg, canBubbleArg, cancelableArg, viewArg, detailArg, screenXArg, screenYArg, clientXArg, clientYArg, ctrlKeyArg, altKeyArg, shiftKeyArg, metaKeyArg, buttonArg, relatedNodeArg);
            break;
        }
        default:
            break;
        }
        return env.wrapVoid();
    }

    // Picks a candidate name by length and a distinguishing character, then verifies it
    private static int toDynamicId(String s){
        // For "clientX", length 7 leads to charAt(3) 'e', charAt(0) 'c' and charAt(6) 'X', so the
        // guess is "clientX" and the final check confirms it. A same-shaped name such as "cxxeeeX"
        // reaches the same guess, fails the check and returns 0.
        int id = 0;
        String guess = null;
        int c;
        switch (s.length()) {
        // One-character names need no verification, so x and y return at once.
        case 1:
            c = s.charAt(0);
            if (c == 'x') return Field_x;
            if (c == 'y') return Field_y;
            break;
        case 4:
            // Index 3 is the last character of a four-letter name.
            c = s.charAt(3);
            if (c == 'X') { guess="posX"; id=Field_posX; break; }
            if (c == 'Y') { guess="posY"; id=Field_posY; break; }
            if (c == 'w') { guess="view"; id=Field_view; }
            break;
        case 6:
            c = s.charAt(0);
            if (c == 'a') { guess="altKey"; id=Field_altKey; break; }
            if (c == 'b') { guess="button"; id=Field_button; break; }
            if (c == 'd') { guess="detail"; id=Field_detail; }
            break;
        case 7:
            // Every index read in a case is below the length that case matched, so charAt cannot
            // go out of range; an empty name falls to the default and returns 0.
            switch (s.charAt(3)) {
            case 'C':
                guess="keyCode"; id=Field_keyCode;
                break;
            case 'a':
                guess="metaKey"; id=Field_metaKey;
                break;
            case 'e':
                c = s.charAt(0);
                if (c == 'c') {
                    c = s.charAt(6);
                    if (c == 'X') { guess="clientX"; id=Field_clientX; break; }
                    if (c == 'Y') { guess="clientY"; id=Field_clientY; }
                    break;
                }
                if (c == 's') {
                    c = s.charAt(6);
                    if (c == 'X') { guess="screenX"; id=Field_screenX; }
                    else if (c == 'Y') { guess="screenY"; id=Field_screenY; }
                }
                break;
            case 'l':
                guess="ctrlKey"; id=Field_ctrlKey;
                break;
            case 'o':
                c = s.charAt(6);
                if (c == 'X') { guess="scrollX"; id=Field_scrollX; break; }
                if (c == 'Y') { guess="scrollY"; id=Field_scrollY; }
                break;
            case 's':
                c = s.charAt(6);
                if (c == 'X') { guess="offsetX"; id=Field_offsetX; break; }
                if (c == 'Y') { guess="offsetY"; id=Field_offsetY; }
                break;
            default:
                break;
            }
            break;
        case 8:
            c = s.charAt(0);
            if (c == 'c') { guess="charCode"; id=Field_charCode; break; }
            if (c == 's') { guess="shiftKey"; id=Field_shiftKey; }
            break;
        case 11:
            c = s.charAt(0);
            if (c == 'i') { guess="initUIEvent"; id=Method_initUIEvent; break; }
            if (c == 'r') { guess="relatedNode"; id=Field_relatedNode; }
            break;
        case 13:
            c = s.charAt(0);
            if (c == 'o') { guess="objectPainter"; id=Field_objectPainter; break; }
            if (c == 'r') { guess="relatedTarget"; id=Field_relatedTarget; }
            break;
        case 14:
            // Only one known name has length 14, so the guess needs no character test.
            guess="initMouseEvent"; id=Method_initMouseEvent;
            break;
        default:
            break;
        }
        // The == test is a shortcut for when the caller passes the very same string instance as
        // the literal; equals handles every other string.
        if (guess != null && (guess == s || guess.equals(s))) return id;
        return 0;
    }
}
