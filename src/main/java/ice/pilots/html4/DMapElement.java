/*
 * Represents an image map element whose area collection is built lazily and reused. Script slot
 * lookups the element itself cannot answer fall back to that collection, and the script properties
 * areas and length can be read but not assigned.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLMapElement;

public class DMapElement extends DElement implements HTMLMapElement
{

    private DMapElementList list;

    // Constructor
    protected DMapElement(final DDocument doc, final int id)
    {
	super(doc, id);
    }

    /**
     * Created on first use and then reused, so getAreas returns the same collection each time.
     */
    private DMapElementList getList()
    {
	if (this.list == null)
	{
	    this.list = new DMapElementList(this);
	}
	return this.list;
    }

    public HTMLCollection   getAreas()
    {
	return getList();
    }

    /**
     * Only a NOT_FOUND result from the superclass is retried on the collection, so the element's
     * own slots win over same-named areas.
     */
    public Object getSlot(final String name, final DynEnv env)
    {
	Object o = super.getSlot(name, env);
	//
	if (o == NOT_FOUND)
	{
	    o = getList().getSlot(name, env);
	}
	return o;
    }

    public Object getSlot(final int index, final DynEnv env)
    {
	Object o = super.getSlot(index, env);
	//
	if (o == NOT_FOUND)
	{
	    o = getList().getSlot(index, env);
	}
	return o;
    }


public Object getDynamicValue(String name, DynEnv env)
 {
  int id = toDynamicId(name);
  if (id<0) return env.wrapMethod(this, name);
  if (id>0) return getDynamicValue(id, env);
  else return super.getDynamicValue(name, env);
 }


    public int setDynamicValue(String name, Object value, DynEnv env)
     {
      int id = toDynamicId(name);
      if (id<0) return 2;
      if (id>0) return setDynamicValue(id, value, env);
      else return super.setDynamicValue(name, value, env);
     }


 private Object getDynamicValue(int key_id, DynEnv env)
  {
  switch (key_id)
   {
case Field_areas:
    return getAreas(); //! HTMLCollection
case Field_length:
    return env.wrapInt(getList().getLength()); //! int
   }
  return null;
  }


 private int setDynamicValue(int key_id, Object value, DynEnv env)
  {
  // Neither areas nor length has a setter, so every id is refused with 2.
  return 2;
  }

    private static final int
	Field_areas = 1,
	Field_length = 2;

    /**
     * Picks a candidate by length alone and accepts it only on an exact match, so "Areas" or
     * "widths" give 0.
     */
    private static int toDynamicId(String s)
  {
   int id = 0;
   String guess = null;
    int s_length = s.length();
    if (s_length == 5)
    {
	id = Field_areas;
	guess = "areas";
    }
else      if (s_length == 6)
    {
	id = Field_length;
	guess = "length";
    }
   if (guess!=null && (guess==s || guess.equals(s))) return id;
   else return 0;
  }


}
