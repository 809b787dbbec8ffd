package ice.storm;

import java.util.Hashtable;

/**
 * An object whose properties and methods scripts reach by name. Subclasses answer the names they
 * know and hand the others to these defaults, which know none.
 * <p>
 * Besides its named properties an object holds slots: the values scripts add to it by name or
 * index (expando properties). A slot by index is the slot whose name is the decimal index.
 */
public class DynamicObject {

    /** The value of a name the object does not have. */
    public static final Object NOT_FOUND = new Object();

    /** The slots by name, made on the first slot set. */
    private volatile Hashtable slots;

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

    /** The object whose names a script running for this one sees next, or null. */
    public Object getDynamicScopeParent() {
        return null;
    }

    // ------------------------------------------------------------------
    // slots
    // ------------------------------------------------------------------

    /** Slots hold null as this marker, since a Hashtable cannot. */
    private static final Object NULL_VALUE = new Object();

    /**
     * Also true for a slot set to null, for which getSlot gives null rather than NOT_FOUND.
     */
    public boolean hasSlot(String name, DynEnv env) {
        Hashtable t = slots;
        return t != null && t.containsKey(name);
    }

    /** The slot of that name, or NOT_FOUND. */
    public Object getSlot(String name, DynEnv env) {
        return lookupSlot(name);
    }

    /** The slot of that index, or NOT_FOUND. */
    public Object getSlot(int index, DynEnv env) {
        // Index 5 and the name "5" are the same slot.
        return lookupSlot(String.valueOf(index));
    }

    public void setSlot(String name, Object value, DynEnv env) {
        storeSlot(name, value);
    }

    public void setSlot(int index, Object value, DynEnv env) {
        storeSlot(String.valueOf(index), value);
    }

    public void deleteSlot(String name) {
        Hashtable t = slots;
        if (t != null) {
            t.remove(name);
        }
    }

    /** Removes all slots, as when the object is reused for new content. */
    public void unlinkAllSlots() {
        // The table is dropped rather than cleared; the next set makes a new one.
        slots = null;
    }

    private Object lookupSlot(String name) {
        Hashtable t = slots;
        Object value = (t == null) ? null : t.get(name);
        // A missing key gives NOT_FOUND, while a stored null comes back as null.
        if (value == null) {
            return NOT_FOUND;
        }
        return (value == NULL_VALUE) ? null : value;
    }

    private void storeSlot(String name, Object value) {
        Hashtable t = slots;
        if (t == null) {
            // Locked so two first setters do not each make a table, losing the value put in the
            // other.
            synchronized (this) {
                t = slots;
                if (t == null) {
                    t = new Hashtable();
                    slots = t;
                }
            }
        }
        // Hashtable synchronizes each call itself, so the put needs no lock here.
        t.put(name, (value == null) ? NULL_VALUE : value);
    }
}
