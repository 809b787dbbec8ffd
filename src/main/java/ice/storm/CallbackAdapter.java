/*
 * Supplies default behaviour for the viewport and scripter callbacks. Most methods only log
 * through Debug.trace and return a fixed answer, but createTopLevelContainer throws until a
 * subclass overrides it. registerWith installs one instance as both callbacks of a StormBase.
 * OldCallbackWrap forwards the same calls to a StormCallback, mapping the script prompt, confirm
 * and alert calls onto its prompt, confirm and message. The static box_ factories package a single
 * callback call and its arguments into a BoxedCode, whose run() later makes that call and returns
 * its result as an Object, or null for void calls.
 */
package ice.storm;

import ice.debug.Debug;
import ice.util.security.BoxedCode;

import java.awt.Container;

/**
 * This adapter implements all callbacks defined in {@link ScripterCallback} and
 * {@link ViewportCallback} interfaces except for {@link ViewportCallback#createTopLevelContainer}
 * You need to override at least this method to enable creation some top level container.
 */
public class CallbackAdapter implements ViewportCallback, ScripterCallback {
/**
 * Routes calls to an old-style {@link StormCallback}.
 */
    static class OldCallbackWrap extends CallbackAdapter {

        /**
         * The wrapped callback. Every forwarding method dereferences it, so a null passed to the
         * constructor fails at the first forwarded call rather than at construction.
         */
        StormCallback oldCallback;
        OldCallbackWrap(StormCallback callback) {oldCallback = callback;}

        /**
         * Only the lifecycle calls and the three dialog calls are forwarded.
         * processViewportMessage, the script time limit, interruption, close permission, error
         * reporting and print keep the adapter defaults below.
         */
        public void init(StormBase base) { oldCallback.init(base); }
        public Container createTopLevelContainer(Viewport viewport) { return oldCallback.createTopLevelContainer(viewport); }
        public void disposeTopLevelContainer(Viewport viewport) { oldCallback.disposeTopLevelContainer(viewport); }

    // rerouted calls
        public String scriptPrompt(Viewport vp, String msg, String defVal) {return oldCallback.prompt(vp, msg, defVal);}
        public boolean scriptConfirm(Viewport vp, String msg) {return oldCallback.confirm(vp, msg);}
        /**
         * scriptAlert returns nothing, so it maps onto the old callback's message call.
         */
        public void scriptAlert(Viewport vp, String msg) {oldCallback.message(vp, msg);}
    }

    //
    //  ViewportCallback implementation
    //

    public void init(StormBase base) { }

    /**
     * The default traces and then throws a RuntimeException, so creating any viewport fails unless
     * a subclass overrides this method. It is the one method a usable subclass must supply.
     */
    public Container createTopLevelContainer(Viewport vp) {
        if (Debug.trace) Debug.trace("ERROR: NO TOP LEVEL CONTAINER FOR "+vp);
        throw new RuntimeException("ice.storm.CallbackAdapter.createTopLevelContainer should be overwritten to return viewport container");
    }

    /**
     * The default only traces. Override it to release whatever an overridden
     * createTopLevelContainer built for this viewport.
     */
    public void disposeTopLevelContainer(Viewport vp) {
        if (Debug.trace) Debug.trace("WARNING: IGNORING FOR "+vp);
    }

    /**
     * Override to process messages sent to the viewport; does nothing by default.
     * @param messageName string to recognize message
     * @param sharedData data associated with this message
     */
    public void processViewportMessage(Viewport vp, String messageName, Object sharedData, Object processAnswer) { }

    //
    //  ScripterCallback implementation
    //

    public long getMaxScriptRunningTime() {return 5000L;}
    /**
     * Together with the 5000 ms limit returned just above, this answers true without further
     * checks, so under the defaults a script running past 5000 ms is always interrupted.
     */
    public boolean interruptLongRunningScript(Viewport vp, long scriptRunTime) {
        if (Debug.trace) Debug.trace("Interrupting too long ("+scriptRunTime+" ms) running script");
        return true;
    }

    /**
     * A script may close only a window that a script opened. A top-level window that was not
     * opened by script stays open, and the attempt is traced.
     */
    public boolean allowScriptClose(Viewport vp, boolean openedByScript) {
        if (openedByScript) return true;
        if (Debug.trace) Debug.trace("Attempt to close top level window "+vp+" by script");
        return false;
    }

    /**
     * Builds a header of the form url:line:offset: message. When lineSource is given, it adds the
     * source line and a caret under the reported column. Nothing is built unless tracing is on.
     */
    public void reportScriptError(Viewport vp, boolean justWarning, String errorMessage, String url
        , int lineNumber, String lineSource, int lineOffset)
    {
        if (Debug.trace) {
            StringBuffer sb = new StringBuffer();
            sb.append(justWarning? "script warning: " : "SCRIPT ERROR: ");
            sb.append(url);
            sb.append(':');
            sb.append(lineNumber+1);
            sb.append(':');
            sb.append(lineOffset);
            sb.append(": ");
            sb.append(errorMessage);
            if (lineSource != null) {
                sb.append('\n');
                sb.append(lineSource);
                sb.append('\n');
                // The dots fill lineOffset-1 positions, so the caret lands at position lineOffset
                // counted from 1. For example, offset 4 gives "...^". An offset of 0 or less gives
                // no dots and puts the caret first.
                for (int i=0;i<lineOffset-1;i++) sb.append('.');
                sb.append('^');
            }
            if (Debug.trace) Debug.trace(sb.toString());
        }
    }

    /**
     * By default a prompt answers with the script's own default value, as if the user accepted it
     * unchanged.
     */
    public String scriptPrompt(Viewport vp, String msg, String defVal) {
        if (Debug.trace) Debug.trace("Script prompt call, window="+vp+", message="+msg+" default="+defVal);
        return defVal;
    }

    /**
     * By default a confirm returns false to the script.
     */
    public boolean scriptConfirm(Viewport vp, String msg) {
        if (Debug.trace) Debug.trace("Script confirm call, window="+vp+", message="+msg);
        return false;
    }

    public void scriptAlert(Viewport vp, String msg) {
        if (Debug.trace) Debug.trace("Script alert call, window="+vp+", message="+msg);
    }

    public void scriptPrint(Viewport vp) {
        if (Debug.trace) Debug.trace("Script print call, window="+vp);
    }

    /**
     * Final, so one object is always registered as both the viewport callback and the scripter
     * callback of the given StormBase.
     */
    public final void registerWith(StormBase storm) {
        storm.setViewportCallback(this);
        storm.setScripterCallback(this);
    }

    /**
     * Holds one deferred callback call. A box_ factory sets id and only the fields that call
     * needs, and run() dispatches on id to the matching method. Fields that the chosen id does not
     * use keep their default values.
     */
    private final static class BoxedCallback implements BoxedCode {

        /**
         * Dispatch codes for run(). Each code must match a case in its switch; any other value
         * reaches Debug.bug() and yields null.
         */
        private final static int
            Id_createTopLevelContainer      = 1,
            Id_disposeTopLevelContainer     = 2,
            Id_getMaxScriptRunningTime      = 3,
            Id_interruptLongRunningScript   = 4,
            Id_allowScriptClose             = 5,
            Id_reportScriptError            = 6,
            Id_scriptPrompt                 = 7,
            Id_scriptConfirm                = 8,
            Id_scriptAlert                  = 9,
            Id_scriptPrint                  = 10;

        int id;
        ViewportCallback viewportCallback;
        ScripterCallback scripterCallback;
        Viewport vp;
        long scriptRunTime;
        boolean openedByScript, justWarning;
        String errorMessage;
        String url; int lineNumber; String lineSource; int lineOffset;
        String msg, defVal;

        /**
         * Primitive results are wrapped (a Long, or Boolean.TRUE or FALSE) so every call fits the
         * Object return. The void callbacks fall through to return null.
         */
        public Object run() {
            switch (id) {
                case Id_createTopLevelContainer:
                    return viewportCallback.createTopLevelContainer(vp);
                case Id_disposeTopLevelContainer:
                    viewportCallback.disposeTopLevelContainer(vp);
                    break;
                case Id_getMaxScriptRunningTime:
                    return new Long(scripterCallback.getMaxScriptRunningTime());
                case Id_interruptLongRunningScript:
                    return scripterCallback.interruptLongRunningScript(vp, scriptRunTime) ? Boolean.TRUE : Boolean.FALSE;
                case Id_allowScriptClose:
                    return scripterCallback.allowScriptClose(vp, openedByScript) ? Boolean.TRUE : Boolean.FALSE;
                case Id_reportScriptError:
                    scripterCallback.reportScriptError(vp, justWarning, errorMessage, url, lineNumber, lineSource, lineOffset);
                    break;
                case Id_scriptPrompt:
                    return scripterCallback.scriptPrompt(vp, msg, defVal);
                case Id_scriptConfirm:
                    return scripterCallback.scriptConfirm(vp, msg) ? Boolean.TRUE : Boolean.FALSE;
                case Id_scriptAlert:
                    scripterCallback.scriptAlert(vp, msg);
                    break;
                case Id_scriptPrint:
                    scripterCallback.scriptPrint(vp);
                    break;
                default:
                    Debug.bug();
                    return null;
            }
            return null;
        }
    }

    /**
     * Every factory follows one pattern: create a box, set its id, the target callback and that
     * call's arguments. Nothing is invoked until run() is called on the returned box.
     */
    public static BoxedCode box_createTopLevelContainer(ViewportCallback view, Viewport vp) {
        BoxedCallback box = new BoxedCallback();
        box.id = BoxedCallback.Id_createTopLevelContainer;
        box.viewportCallback = view;
        box.vp = vp;
        return box;
    }

    public static BoxedCode box_disposeTopLevelContainer(ViewportCallback view, Viewport vp) {
        BoxedCallback box = new BoxedCallback();
        box.id = BoxedCallback.Id_disposeTopLevelContainer;
        box.viewportCallback = view;
        box.vp = vp;
        return box;
    }

    public static BoxedCode box_getMaxScriptRunningTime(ScripterCallback sc) {
        BoxedCallback box = new BoxedCallback();
        box.id = BoxedCallback.Id_getMaxScriptRunningTime;
        box.scripterCallback = sc;
        return box;
    }

    public static BoxedCode box_interruptLongRunningScript(ScripterCallback sc, Viewport vp, long scriptRunTime) {
        BoxedCallback box = new BoxedCallback();
        box.id = BoxedCallback.Id_interruptLongRunningScript;
        box.scripterCallback = sc;
        box.vp = vp;
        box.scriptRunTime = scriptRunTime;
        return box;
    }

    public static BoxedCode box_allowScriptClose(ScripterCallback sc, Viewport vp, boolean openedByScript) {
        BoxedCallback box = new BoxedCallback();
        box.id = BoxedCallback.Id_allowScriptClose;
        box.scripterCallback = sc;
        box.vp = vp;
        box.openedByScript = openedByScript;
        return box;
    }

    /**
     * All seven error arguments are copied into the box, so run() passes them unchanged to
     * reportScriptError.
     */
    public static BoxedCode box_reportScriptError(ScripterCallback sc, Viewport vp, boolean justWarning
            , String errorMessage, String url, int lineNumber, String lineSource, int lineOffset)
    {
        BoxedCallback box = new BoxedCallback();
        box.id = BoxedCallback.Id_reportScriptError;
        box.scripterCallback = sc;
        box.vp = vp;
        box.justWarning = justWarning;
        box.errorMessage = errorMessage; box.url = url; box.lineNumber = lineNumber; box.lineSource = lineSource; box.lineOffset = lineOffset;
        return box;
    }

    public static BoxedCode box_scriptPrompt(ScripterCallback sc, Viewport vp, String msg, String defVal) {
        BoxedCallback box = new BoxedCallback();
        box.id = BoxedCallback.Id_scriptPrompt;
        box.scripterCallback = sc;
        box.vp = vp;
        box.msg = msg;
        box.defVal = defVal;
        return box;
    }

    public static BoxedCode box_scriptConfirm(ScripterCallback sc, Viewport vp, String msg) {
        BoxedCallback box = new BoxedCallback();
        box.id = BoxedCallback.Id_scriptConfirm;
        box.scripterCallback = sc;
        box.vp = vp;
        box.msg = msg;
        return box;
    }

    public static BoxedCode box_scriptAlert(ScripterCallback sc, Viewport vp, String msg) {
        BoxedCallback box = new BoxedCallback();
        box.id = BoxedCallback.Id_scriptAlert;
        box.scripterCallback = sc;
        box.vp = vp;
        box.msg = msg;
        return box;
    }

    public static BoxedCode box_scriptPrint(ScripterCallback sc, Viewport vp) {
        BoxedCallback box = new BoxedCallback();
        box.id = BoxedCallback.Id_scriptPrint;
        box.scripterCallback = sc;
        box.vp = vp;
        return box;
    }
}
