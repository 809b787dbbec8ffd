package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;

/**
 * A growable array of CSS rules that is also exposed to scripts through dynamic property lookup.
 */
public class DRuleList extends DynamicList implements CSSRuleList
{
    private int maxRules = 16;
    private int numRules = 0;
    private DCSSRule[] rules = new DCSSRule[maxRules];

    DRuleList()
    {
    }

    /**
     * The number of <code>CSSRules</code> in the list. The range of valid
     * child stylesheet indices is <code>0</code> to <code>length-1</code>
     * inclusive.
     */
    public int getLength()
    {
        return numRules;
    }

    /**
     *  Used to retrieve a <code>CSSRule</code> by ordinal index.
     * If index is negative or greater than or equal to the number of
     * rules in the list, this returns <code>null</code>.
     * @param index Index into the collection
     * @return The style rule at the <code>index</code> position in the
     *   <code>CSSRuleList</code>, or <code>null</code> if that is not a
     *   valid index.
     */
    public CSSRule item(int index)
    {
        if (index < 0 || index >= numRules)
            return null;
        return rules[index];
    }


    protected Object script_item(int index, DynEnv env)
    {
        return item(index);
    }

    protected Object script_namedItem(String name, DynEnv env)
    {
        return null;
    }

    /**
     * Does not insert anything here; always returns <code>0</code>.
     * @param rule The parsable text representing the rule.
     * @param index The index of the rule before which to insert.
     * @return <code>0</code>
     */
    public int insertRule(String rule, int index)
    {
        return 0;
    }

    /**
     * Used to delete a rule from the list. Invalid indices are ignored.
     * @param index The index within the rule list of the rule
     *   to remove.
     */
    public void deleteRule(int index)
    {
        if ((index < 0) || (index >= numRules))
            return;
        // Shifts the later rules down by one and clears the old last slot so the list holds no
        // stale reference.
        for (int i = index; i < numRules - 1; i++)
            rules[i] = rules[i + 1];
        rules[numRules - 1] = null;
        numRules--;
    }

    /**
     * Doubles capacity when the array is full, for example 16 to 32, so appends take amortized
     * constant time.
     */
    void addRule(DCSSRule r)
    {
        if (numRules == maxRules)
        {
            maxRules <<= 1;
            DCSSRule tmp[] = new DCSSRule[maxRules];
            System.arraycopy(rules, 0, tmp, 0, numRules);
            rules = tmp;
        }
        rules[numRules++] = r;
    }

    String getCssText()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < numRules; i++)
            sb.append(rules[i].getCssText());
        return sb.toString();
    }


    /**
     * Names known to this class resolve to wrapped methods; everything else goes to the
     * superclass.
     */
    public Object getDynamicValue(String name, DynEnv env)
    {
        int id = toDynamicId(name);
        if (id < 0) {
            return env.wrapMethod(this, name);}
        else
            return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
        int id = toDynamicId(name);
        if (id < 0) {
            // Assigning to insertRule or deleteRule is refused here and never reaches the
            // superclass.
            return 2;
        }
        return super.setDynamicValue(name, value, env);

    }

    /**
     * Known method names get negative ids and run locally; unknown names go to the superclass.
     */
    public Object execDynamicMethod(String name, Object[] args, DynEnv env)
    {
        int id = toDynamicId(name);
        if (id < 0) {
            return execDynamicMethod(id, args, env);
        }
        return super.execDynamicMethod(name, args, env);
    }

    private Object execDynamicMethod(int key_id, Object[] args, DynEnv env)
    {
        switch (key_id)
        {
            case Method_insertRule:
            {
                String rule = env.toStr(args, 0);
                int index = env.toInt(args, 1);
                return env.wrapInt(insertRule(rule, index));
            }
            case Method_deleteRule:
            {
                int index = env.toInt(args, 0);
                deleteRule(index);
                return env.wrapVoid();
            }
        }
        return env.wrapVoid();
    }

    private static final int
            Method_insertRule = -1,
            Method_deleteRule = -2;

    /**
     * Maps a name to a negative method id, or 0 if it is not one. The name is picked by its length
     * and first character, and then the full string is compared to confirm it. The identity test
     * is only a fast path before equals.
     */
    private static int toDynamicId(String s)
    {
        int id;
        String guess;
        int c, s_length = s.length();
        switch (s_length)
        {
            case 10:
                c = s.charAt(0);
                if (c == 100)
                {
                    id = Method_deleteRule;
                    guess = "deleteRule";
                } else if (c == 105)
                {
                    id = Method_insertRule;
                    guess = "insertRule";
                } else
                {
                    id = 0;
                    guess = null;
                }
                break;
            default:
                id = 0;
                guess = null;
                break;
        }
        if (guess != null && (guess == s || guess.equals(s)))
            return id;
        else
            return 0;
    }
}
