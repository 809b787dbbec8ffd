package ice.storm;

/**
 * A list that scripts read like an array or a collection: "length", item(i), namedItem(name) and
 * tags(name) as properties and methods, and the items themselves as slots by index or name.
 * Subclasses give the length and the items.
 */
public abstract class DynamicList extends DynamicObject {

    private static final int LENGTH = 1, ITEM = -1, NAMED_ITEM = -2, TAGS = -3;

    protected abstract int getLength();

    /** The item at index, or null when there is none. */
    protected abstract Object script_item(int index, DynEnv env);

    /** The item or items of that name, or null when there are none. */
    protected abstract Object script_namedItem(String name, DynEnv env);

    /** The items with that tag name; NOT_FOUND for lists that do not have tags(). */
    protected Object script_tags(String tagName, DynEnv env) {
        return NOT_FOUND;
    }

    /** The item at index, else the slot of that index, or NOT_FOUND. */
    public Object getSlot(int index, DynEnv env) {
        Object o = script_item(index, env);
        return (o == null) ? super.getSlot(index, env) : o;
    }

    /**
     * The item of that name, or of that index when the name is a number, else the slot of that
     * name, or NOT_FOUND.
     */
    public Object getSlot(String name, DynEnv env) {
        int index = toIndex(name);
        if (index >= 0) {
            return getSlot(index, env);
        }
        Object o = script_namedItem(name, env);
        return (o == null) ? super.getSlot(name, env) : o;
    }

    public Object getDynamicValue(String name, DynEnv env) {
        int id = toId(name);
        if (id == LENGTH) {
            return env.wrapInt(getLength());
        } else if (id < 0) {
            return env.wrapMethod(this, name);
        }
        return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env) {
        if (toId(name) != 0) {
            return 2; // read-only
        }
        return super.setDynamicValue(name, value, env);
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
        switch (toId(name)) {
        case ITEM: {
            // item("name") works as namedItem, as in collections of IE
            String s = env.toStr(args, 0);
            int index = toIndex(s);
            return (index >= 0) ? script_item(index, env) : script_namedItem(s, env);
        }
        case NAMED_ITEM:
            return script_namedItem(env.toStr(args, 0), env);
        case TAGS:
            return script_tags(env.toStr(args, 0), env);
        default:
            return super.execDynamicMethod(name, args, env);
        }
    }

    private static int toId(String name) {
        if (name.equals("length")) {
            return LENGTH;
        } else if (name.equals("item")) {
            return ITEM;
        } else if (name.equals("namedItem")) {
            return NAMED_ITEM;
        } else if (name.equals("tags")) {
            return TAGS;
        }
        return 0;
    }

    /** The value of a name made only of decimal digits, else -1. */
    private static int toIndex(String s) {
        int len = (s == null) ? 0 : s.length();
        if (len == 0 || len > 9) {
            return -1;
        }
        int value = 0;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
