package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.DynEnv;

import java.applet.Applet;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.w3c.dom.html.HTMLAppletElement;

/**
 * The APPLET element. It gets a painter (and so its applet) only once loaded, that is when the
 * parser has read its end tag and with it all its PARAM children. Scripts reach the public
 * methods of the running applet through it.
 */
public class DAppletElement extends DElement implements HTMLAppletElement
{

    /**
     * Set once the end tag, and so every PARAM child, has been read. A shallow clone clears it.
     */
    private boolean loaded = false;

    /**
     * Null until the viewer calls setApplet, and null again in a clone. While null, scripts find
     * no applet methods.
     */
    private Applet applet;

    protected DAppletElement(DDocument doc, int id)
    {
	super(doc, id);
    }

    /**
     * A clone has no applet of its own yet; only a deep clone, which has the PARAM children too,
     * stays loaded.
     */
    protected void afterClone(boolean deep)
    {
	super.afterClone(deep);
	// A shallow clone lacks the PARAM children, so it must be loaded again.
	loaded = loaded && deep;
	applet = null;
    }

    boolean isLoaded()
    {
	return loaded;
    }

    void setLoaded()
    {
	loaded = true;
    }

    /**
     * Called by the applet viewer once the applet of this element is created.
     */
    public void setApplet(Applet applet)
    {
	this.applet = applet;
    }

    // **************************************************************************
    // org.w3c.dom.html.HTMLAppletElement
    // **************************************************************************

    public String getAlign()
    {
	return getAttribute(6);
    }

    public void setAlign(String align)
    {
	setAttribute(6, align);
    }

    public String getAlt()
    {
	return getAttribute(8);
    }

    public void setAlt(String alt)
    {
	setAttribute(8, alt);
    }

    public String getArchive()
    {
	return getAttribute(9);
    }

    public void setArchive(String archive)
    {
	setAttribute(9, archive);
    }

    public String getCode()
    {
	return getAttribute(24);
    }

    public void setCode(String code)
    {
	setAttribute(24, code);
    }

    public String getCodeBase()
    {
	return getAttribute(25);
    }

    public void setCodeBase(String codeBase)
    {
	setAttribute(25, codeBase);
    }

    public String getHeight()
    {
	return getAttribute(45);
    }

    public void setHeight(String height)
    {
	setAttribute(45, height);
    }

    public String getHspace()
    {
	return getAttribute(48);
    }

    public void setHspace(String hspace)
    {
	setAttribute(48, hspace);
    }

    public String getObject()
    {
	return getAttribute(68);
    }

    public void setObject(String object)
    {
	setAttribute(68, object);
    }

    public String getVspace()
    {
	return getAttribute(118);
    }

    public void setVspace(String vspace)
    {
	setAttribute(118, vspace);
    }

    public String getWidth()
    {
	return getAttribute(119);
    }

    public void setWidth(String width)
    {
	setAttribute(119, width);
    }

    // **************************************************************************
    // dynamic values: names the element does not know go to the applet's public methods
    // **************************************************************************

    public Object getDynamicValue(String name, DynEnv env)
    {
	Object result = super.getDynamicValue(name, env);
	// Only names the element itself lacks reach the applet. With argCount -1 any method of that
	// name, of any arity, makes the name callable.
	if (result == NOT_FOUND && findAppletMethod(name, -1) != null) {
	    result = env.wrapMethod(this, name);
	}
	return result;
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env)
    {
	Object result = super.execDynamicMethod(name, args, env);
	if (result == NOT_FOUND) {
	    // Null args counts as no arguments. Of the methods with this name and count, whichever
	    // getMethods lists first is used, whatever its parameter types.
	    Method m = findAppletMethod(name, args == null ? 0 : args.length);
	    if (m != null) {
		result = invokeAppletMethod(m, args, env);
	    }
	}
	return result;
    }

    /**
     * A public method of the applet's class with that name, and with that many parameters unless
     * argCount is -1.
     */
    private Method findAppletMethod(String name, int argCount)
    {
	Applet a = applet;
	if (a == null) {
	    // Before the viewer has set an applet no method is found.
	    return null;
	}
	Method[] methods = a.getClass().getMethods();
	for (int i = 0; i < methods.length; i++) {
	    Method m = methods[i];
	    if (m.getName().equals(name)
		&& Modifier.isPublic(m.getDeclaringClass().getModifiers())
		&& (argCount < 0 || m.getParameterTypes().length == argCount)) {
		return m;
	    }
	}
	return null;
    }

    private Object invokeAppletMethod(Method m, Object[] args, DynEnv env)
    {
	Class[] types = m.getParameterTypes();
	Object[] javaArgs = new Object[types.length];
	for (int i = 0; i < types.length; i++) {
	    // The counts already match, so each parameter has an argument.
	    javaArgs[i] = toJava(types[i], args, i, env);
	}
	try {
	    Object result = m.invoke(applet, javaArgs);
	    Class rt = m.getReturnType();
	    // A void method gives the script's void value. Boolean and int-sized results are wrapped,
	    // and others such as long or double are returned unchanged.
	    if (rt == Void.TYPE) {
		return env.wrapVoid();
	    } else if (result instanceof Boolean) {
		return env.wrapBoolean(((Boolean)result).booleanValue());
	    } else if (result instanceof Integer || result instanceof Short
		       || result instanceof Byte) {
		return env.wrapInt(((Number)result).intValue());
	    }
	    return result;
	} catch (IllegalAccessException ex) {
	    if (Debug.ex) Debug.ex(ex);
	} catch (InvocationTargetException ex) {
	    if (Debug.ex) Debug.ex(ex.getTargetException());
	} catch (IllegalArgumentException ex) {
	    if (Debug.ex) Debug.ex(ex);
	}
	return env.wrapVoid();
    }

    /**
     * Converts a script argument to the parameter type; numbers that are not int go through
     * their text.
     */
    private static Object toJava(Class type, Object[] args, int i, DynEnv env)
    {
	if (type == String.class) {
	    return env.toStr(args, i);
	} else if (type == Integer.TYPE || type == Integer.class) {
	    return Integer.valueOf(env.toInt(args, i));
	} else if (type == Boolean.TYPE || type == Boolean.class) {
	    return Boolean.valueOf(env.toBoolean(args, i));
	} else if (type == Double.TYPE || type == Double.class) {
	    // These go through the text so fractions survive. Long truncates, so "2.9" gives 2, and
	    // text that does not parse gives 0.
	    return Double.valueOf(parseNumber(env.toStr(args, i)));
	} else if (type == Float.TYPE || type == Float.class) {
	    return Float.valueOf((float)parseNumber(env.toStr(args, i)));
	} else if (type == Long.TYPE || type == Long.class) {
	    return Long.valueOf((long)parseNumber(env.toStr(args, i)));
	} else if (type == Short.TYPE || type == Short.class) {
	    // Narrowing keeps the low bits: 300 passed as a byte gives 44.
	    return Short.valueOf((short)env.toInt(args, i));
	} else if (type == Byte.TYPE || type == Byte.class) {
	    return Byte.valueOf((byte)env.toInt(args, i));
	} else if (type == Character.TYPE || type == Character.class) {
	    String s = env.toStr(args, i);
	    // Only the first character counts. Null or empty gives '\0'.
	    return Character.valueOf(s != null && s.length() > 0 ? s.charAt(0) : '\0');
	}
	// Any other type gets the argument's native form.
	return env.toNative(args, i);
    }

    private static double parseNumber(String s)
    {
	try {
	    // Null text throws NullPointerException, which is caught too, so it also gives 0.
	    return Double.parseDouble(s.trim());
	} catch (RuntimeException ex) {
	    return 0;
	}
    }

}
