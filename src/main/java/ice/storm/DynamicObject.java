package ice.storm;

/**
 * An object whose properties and methods scripts reach by name. Subclasses answer the names they
 * know and hand the others to these defaults, which know none.
 */
public abstract class DynamicObject {

    /** The value of a name the object does not have. */
    public static final Object NOT_FOUND = new Object();

    public Object getDynamicValue(String name, DynEnv env) {
        return NOT_FOUND;
    }

    /**
     * @return 0 when the object has no such property, so the script keeps the value itself; 1
     * when set; 2 when the property is read-only
     */
    public int setDynamicValue(String name, Object value, DynEnv env) {
        return 0;
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
        return NOT_FOUND;
    }
}
