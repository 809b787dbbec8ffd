package ice.storm;

/**
 * Callbacks from scripters to their environment: dialogs, errors and limits.
 */
public interface ScripterCallback {

    long getMaxScriptRunningTime();

    /** True stops a script that has run for scriptRunTime ms. */
    boolean interruptLongRunningScript(Viewport vp, long scriptRunTime);

    /**
     * openedByScript: whether a script opened the window.
     */
    boolean allowScriptClose(Viewport vp, boolean openedByScript);

    /**
     * justWarning marks a warning rather than an error.
     */
    void reportScriptError(Viewport vp, boolean justWarning, String errorMessage, String url,
                           int lineNumber, String lineSource, int lineOffset);

    String scriptPrompt(Viewport vp, String msg, String defVal);

    boolean scriptConfirm(Viewport vp, String msg);

    void scriptAlert(Viewport vp, String msg);

    void scriptPrint(Viewport vp);
}
