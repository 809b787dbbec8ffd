package ice.storm;

import ice.util.alg.ThreadVar;

/**
*
* A Scripter has the responsibility to initialize itself, handle
* runtime contexts, and execute scripts. Each Scripter instance 
* may only have one active VM that is "live" at a given time.
*
*/
public abstract class Scripter
{	

	/**
	* A user readable name for this type of scripter.
	*/
	public abstract String scripterName();

	/**
	* Stop and dispose of the specific scripter instance.
	*/
	public abstract void dispose();

	/**
	* Evaluates a script in the given viewport.
	*/
	public abstract Object eval(Viewport aViewport, String scriptString, String source, int line);

	/**
	* Evaluates the code that follows the scheme of a script URL.
	*/
	public Object evalCodeLocation(Viewport aViewport, String codeLocation)
	{
		// Everything after the first colon is code; a location without a colon yields the whole
		// string, since indexOf returns -1.
		int code_start = codeLocation.indexOf(':') + 1;
		String code = codeLocation.substring(code_start);
		code = decodeWhitespace(code);
		return eval(aViewport, code, "script-as-url", 0);
	}

	public abstract boolean evalEventHandler(Viewport view, DynamicObject element, Object event, DynamicObject script); 

	public abstract boolean evalCallback(Viewport view, Object funObj, Object[] args);

	public abstract Object _unwrap(Object value);

	/**
	* Initialize the scripter using the argument for any runtime
	* information the scripter needs.
	*/
	public abstract void init(StormBase base);

	public abstract void suspend();

	public abstract void resume();

	//----------------------------------------------------------------
	// runtime context specific
	//----------------------------------------------------------------

	private static class FrameData {
		Viewport view;
		int nestingLevel;
	}

	/**
	 * Each thread keeps its own stack of frames, so nesting levels from different threads never
	 * mix.
	 */
	private static final ThreadVar FRAME_KEY = ThreadVar.create();     

	/**
	* Enter an execution frame with the specified viewport as the  context viewport.
	*
	* Return an opaque value that can be used to restore the previous execution frame
	* or null (if there was none).
	*/
	public final Object enterExecutionFrame(Viewport contextViewport)
	{
		FrameData data = new FrameData();
		data.view = contextViewport;
		// push returns the previous frame, which exitExecutionFrame must later receive to unwind
		// correctly.
		FrameData old = (FrameData) FRAME_KEY.push(data);
		if (old != null) {
			// A nested frame is one deeper than the one it pushed over; the first frame stays at
			// 0.
			data.nestingLevel = old.nestingLevel + 1;
		}
		return old;
	}

	/**
	* Exit from the current execution frame and restore the previous execution frame
	* denoted by the supplied value.
	*
	* @param parentExecution The restored execution frame as returned by a previous call to enterExecutionFrame
	*/
	public final void exitExecutionFrame(Object parentExecution)
	{
		FRAME_KEY.restore(parentExecution);
	}


	/**
	* Get the execution context viewport (or null if there is none).
	*/
	protected Viewport contextViewport()
	{
		return contextViewportImpl();
	}

	static Viewport contextViewportImpl()
	{
		FrameData data = (FrameData) FRAME_KEY.get();
		return (data == null) ? null : data.view;
	}

	/**
	* Returns the script nesting level. The value is zero for the top-level and so forth.
	*/
	public static int executionNestingLevel()
	{
		FrameData data = (FrameData) FRAME_KEY.get();
		return (data == null) ? 0 : data.nestingLevel;
	}

	private static String decodeWhitespace(String loc) 
	{
		int length = loc.length();
		StringBuffer b = new StringBuffer(length);
		int i = 0;
		while (i < length) {
			// Only the sequence "%20" is decoded, to a space; other percent escapes pass through
			// unchanged, e.g. "a%20b%41" becomes "a b%41".
			if (i < length - 2 && loc.charAt(i) == '%' && loc.charAt(i+1) == '2' && loc.charAt(i+2) == '0') { 
				b.append(' ');
				i += 3;
			} else {
				b.append(loc.charAt(i));
				++i;
			}
		}
		// An empty result can occur only for empty input, in which case the input is returned as
		// is.
		return (b.length() > 0) ? (b.toString()) : loc;
	}
}
