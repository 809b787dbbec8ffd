package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import java.awt.event.InputEvent;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * A DOM event. The type is kept as a number (typeId, see mapEventTypeToId); events created by
 * number take the bubbling and cancelable defaults of their type until initEvent sets them.
 * The fields are shared with DDocument, which runs the dispatch.
 */
public class DOMEvent extends DynamicObject implements Event {

    /** Event type names; the index is the type id, 0 is unused. */
    private static final String[] TYPE_NAMES = {
        null,
        "click", "dblclick", "mousedown", "mouseup", "mouseover",             //  1 -  5
        "mousemove", "mouseout", "keypress", "keydown", "keyup",              //  6 - 10
        "resize", "scroll", "load", "unload", "abort",                        // 11 - 15
        "error", "select", "change", "submit", "reset",                       // 16 - 20
        "focus", "blur", "help", "contextmenu", "DOMSubtreeModified",         // 21 - 25
        "DOMNodeInserted", "DOMNodeRemoved", "DOMAttrModified", "CSSModified", // 26 - 29
        "goto"                                                                 // 30
    };

    /** Type ids that do not bubble: load, unload, focus, blur, goto. */
    private static boolean defaultBubbles(int id) {
        // Ids 13, 14, 21, 22 and 30 are load, unload, focus, blur and goto in TYPE_NAMES. A custom
        // type (id 0 or less) does not bubble by default.
        switch (id) {
        case 13: case 14: case 21: case 22: case 30:
            return false;
        default:
            return id > 0;
        }
    }

    /** Type ids whose default action can be cancelled. */
    private static boolean defaultCancelable(int id) {
        // Per TYPE_NAMES these are click, dblclick, mousedown, mouseup, mouseover, mouseout, the
        // three key events, submit, reset, help and contextmenu. mousemove (6) is not cancelable.
        switch (id) {
        case 1: case 2: case 3: case 4: case 5: case 7:
        case 8: case 9: case 10: case 19: case 20: case 23: case 24:
            return true;
        default:
            return false;
        }
    }

    DDocument doc;

    /** The type id, 0 or less for a type named only by customType. */
    int typeId;

    DNode target;

    /** The node whose listeners are running. */
    DNode currentNode;

    DNode relatedNode;

    /**
     * For an area of an image map, the node the event goes on to after the map element (see
     * DDocument.getEventChainParent).
     */
    DNode nodeAfterMap;

    /** Set when propagation is stopped. */
    boolean cancel;

    /** Pointer position relative to the painter the event happened in. */
    int posX, posY;

    private String customType;
    private boolean initialized;
    private boolean bubbles;
    private boolean cancelable;
    private boolean defaultCancelled;
    private boolean defaultDone;
    private short phase;
    private long timeStamp;
    private EventListener action;
    private InputEvent systemEvent;

    DOMEvent(DDocument doc, int id) {
        this.doc = doc;
        this.typeId = id;
        this.timeStamp = System.currentTimeMillis();
    }

    /**
     * Maps an event type name to its id. The event module names of DocumentEvent.createEvent map to
     * a type of that module: a mutation module gives 29, whose events are never shared, and the
     * others give 1. Returns 0 for an unknown name.
     */
    public static int mapEventTypeToId(String type) {
        // Exact type names are tried first, so "click" gives 1 from the table. Module names are
        // only looked at when no type has that name. Matching is case-sensitive.
        int id = typeNameToId(type);
        if (id == 0 && type != null) {
            if (type.equals("MutationEvents") || type.equals("MutationEvent")) {
                id = 29;
            } else if (type.equals("Events") || type.equals("Event")
                       || type.equals("HTMLEvents") || type.equals("UIEvents")
                       || type.equals("UIEvent") || type.equals("MouseEvents")
                       || type.equals("MouseEvent") || type.equals("KeyEvents")) {
                id = 1;
            }
        }
        return id;
    }

    /** Maps an event type name, and nothing else, to its id; 0 if unknown. */
    static int typeNameToId(String type) {
        if (type != null) {
            // Starts at 1 because entry 0 is null.
            for (int i = 1; i < TYPE_NAMES.length; ++i) {
                if (TYPE_NAMES[i].equals(type)) return i;
            }
        }
        return 0;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTarget(DNode target) {
        this.target = target;
    }

    /**
     * The start of the capturing phase starts a new dispatch: the propagation and cancel state of
     * an earlier dispatch of this object is cleared.
     */
    public void setEventPhase(short phase) {
        // This is the only place the dispatch state is reset. A dispatch that never enters the
        // capturing phase keeps the stopPropagation and preventDefault state of the one before it.
        if (phase == CAPTURING_PHASE) {
            cancel = false;
            defaultCancelled = false;
            currentNode = null;
            // The time stamp is renewed for each dispatch, not only at construction.
            timeStamp = System.currentTimeMillis();
        }
        this.phase = phase;
    }

    /** The listener run as the default action before the document's default handler. */
    public EventListener getAction() {
        return action;
    }

    public void setAction(EventListener action) {
        this.action = action;
    }

    /** The AWT event this event was made from, or null. */
    public InputEvent getSystemEvent() {
        return systemEvent;
    }

    public void setSystemEvent(InputEvent e) {
        systemEvent = e;
    }

    public boolean isDefaultCancelled() {
        return defaultCancelled;
    }

    /** Marks the default action as already performed, by a form control for example. */
    public void setDefaultDone() {
        defaultDone = true;
    }

    public boolean isDefaultDone() {
        return defaultDone;
    }

    /**
     * Copies the position data of another event; UI subclasses add theirs. The type, target and
     * dispatch state are not copied.
     */
    protected void copyUIDataFrom(DOMEvent source) {
        posX = source.posX;
        posY = source.posY;
        systemEvent = source.systemEvent;
    }

    // **************************************************************
    //                 Event Interface
    // **************************************************************

    public String getType() {
        if (typeId > 0 && typeId < TYPE_NAMES.length) return TYPE_NAMES[typeId];
        return customType;
    }

    public EventTarget getTarget() {
        return target;
    }

    public EventTarget getCurrentTarget() {
        return currentNode;
    }

    public short getEventPhase() {
        return phase;
    }

    public boolean getBubbles() {
        // Until initEvent runs, the flags follow the type's defaults. Afterwards the given flags
        // hold, even for a built-in type.
        return initialized ? bubbles : defaultBubbles(typeId);
    }

    public boolean getCancelable() {
        return initialized ? cancelable : defaultCancelable(typeId);
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void stopPropagation() {
        cancel = true;
    }

    /** Has no effect on an event that is not cancelable. */
    public void preventDefault() {
        // Goes through getCancelable, so an event not yet initialised uses its type's default.
        if (getCancelable()) defaultCancelled = true;
    }

    public void initEvent(String eventTypeArg, boolean canBubbleArg, boolean cancelableArg) {
        // A name outside the table gives id 0 and is kept in customType, which getType then
        // returns. A known name clears customType.
        typeId = typeNameToId(eventTypeArg);
        customType = typeId > 0 ? null : eventTypeArg;
        bubbles = canBubbleArg;
        cancelable = cancelableArg;
        initialized = true;
    }

    // **************************************************************
    //                 Script access
    // **************************************************************

    private static final int Field_bubbles = 1;
    private static final int Field_cancelable = 2;
    private static final int Field_cancelBubble = 3;
    private static final int Field_currentTarget = 4;
    private static final int Field_eventPhase = 5;
    private static final int Field_returnValue = 6;
    private static final int Field_srcElement = 7;
    private static final int Field_target = 8;
    private static final int Field_timeStamp = 9;
    private static final int Field_type = 10;

    private static final int Method_initEvent = -1;
    private static final int Method_preventDefault = -2;
    private static final int Method_stopPropagation = -3;

    public Object getDynamicValue(String name, DynEnv env) {
        int id = toDynamicId(name);
        // Negative ids are methods; they are returned wrapped so the script can call them.
        if (id < 0) return env.wrapMethod(this, name);
        switch (id) {
        case Field_bubbles: return env.wrapBoolean(getBubbles());
        case Field_cancelable: return env.wrapBoolean(getCancelable());
        case Field_cancelBubble: return env.wrapBoolean(cancel);
        case Field_currentTarget: return currentNode;
        case Field_eventPhase: return env.wrapInt(phase);
        // returnValue is the inverse of defaultCancelled: true until the default is prevented.
        case Field_returnValue: return env.wrapBoolean(!defaultCancelled);
        // srcElement is another script name for the target.
        case Field_srcElement:
        case Field_target: return target;
        case Field_timeStamp: return env.wrapLong(timeStamp);
        case Field_type: return getType();
        default: return super.getDynamicValue(name, env);
        }
    }

    /** cancelBubble and returnValue are the script forms of stopPropagation and preventDefault. */
    public int setDynamicValue(String name, Object value, DynEnv env) {
        int id = toDynamicId(name);
        // Method names, like the read-only fields below, give 2; handled writes give 1.
        if (id < 0) return 2;
        switch (id) {
        case Field_cancelBubble:
            // Only true acts. Setting false never resumes propagation, just as returnValue = true
            // never undoes a prevented default.
            if (env.toBoolean(value)) stopPropagation();
            return 1;
        case Field_returnValue:
            if (!env.toBoolean(value)) preventDefault();
            return 1;
        // Id 0 means the name is not an event member, so it is left to the base object.
        case 0:
            return super.setDynamicValue(name, value, env);
        default:
            return 2;
        }
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
        switch (toDynamicId(name)) {
        case Method_initEvent:
            initEvent(env.toStr(args, 0), env.toBoolean(args, 1), env.toBoolean(args, 2));
            return env.wrapVoid();
        case Method_preventDefault:
            preventDefault();
            return env.wrapVoid();
        case Method_stopPropagation:
            stopPropagation();
            return env.wrapVoid();
        default:
            return super.execDynamicMethod(name, args, env);
        }
    }

    /**
     * Picks the candidate by length, and by first letter where lengths clash, then confirms it
     * with a full comparison. The identity test skips equals for the same string object.
     */
    private static int toDynamicId(String s) {
        String X = null;
        int id = 0;
        switch (s.length()) {
        case 4: X = "type"; id = Field_type; break;
        case 6: X = "target"; id = Field_target; break;
        case 7: X = "bubbles"; id = Field_bubbles; break;
        case 9:
            if (s.charAt(0) == 'i') { X = "initEvent"; id = Method_initEvent; }
            else { X = "timeStamp"; id = Field_timeStamp; }
            break;
        case 10:
            if (s.charAt(0) == 'c') { X = "cancelable"; id = Field_cancelable; }
            else if (s.charAt(0) == 'e') { X = "eventPhase"; id = Field_eventPhase; }
            else { X = "srcElement"; id = Field_srcElement; }
            break;
        case 11: X = "returnValue"; id = Field_returnValue; break;
        case 12: X = "cancelBubble"; id = Field_cancelBubble; break;
        case 13: X = "currentTarget"; id = Field_currentTarget; break;
        case 14: X = "preventDefault"; id = Method_preventDefault; break;
        case 15: X = "stopPropagation"; id = Method_stopPropagation; break;
        default: break;
        }
        // A name of a known length but other letters gives 0. For example, "name" (length 4) is
        // not "type".
        if (X != null && X != s && !X.equals(s)) id = 0;
        return id;
    }
}
