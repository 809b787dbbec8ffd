package ice.storm;

/**
 * The environment a scripter gives to dynamic objects: conversions between script values and
 * Java values. A missing argument converts as a script's undefined value would.
 */
public abstract class DynEnv {

    public abstract Scripter getScripter();

    public abstract String toStr(Object value);

    public abstract int toInt(Object value);

    public abstract boolean toBoolean(Object value);

    /** The Java object a script value stands for. */
    public abstract Object toNative(Object value);

    public abstract Object wrapInt(int value);

    public abstract Object wrapBoolean(boolean value);

    /** The script value of a method without a result. */
    public abstract Object wrapVoid();

    public String toStr(Object[] args, int i) {
        return toStr(arg(args, i));
    }

    public int toInt(Object[] args, int i) {
        return toInt(arg(args, i));
    }

    public boolean toBoolean(Object[] args, int i) {
        return toBoolean(arg(args, i));
    }

    public Object toNative(Object[] args, int i) {
        return toNative(arg(args, i));
    }

    private static Object arg(Object[] args, int i) {
        return (args != null && i < args.length) ? args[i] : null;
    }
}
