package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLIsIndexElement;

/**
 * The ISINDEX element: a prompt for a single-line search query, belonging to the enclosing form
 * if there is one.
 */
public class DIsIndexElement extends DElement implements HTMLIsIndexElement
{

    protected DIsIndexElement(DDocument doc, int id)
    {
	super(doc, id);
    }

    public HTMLFormElement getForm()
    {
	// Looked up on every call rather than stored, so the answer follows the element's current
	// place in the tree.
	return DFormElement.parentForm(this);
    }

    public String getPrompt()
    {
	return getAttribute(88);
    }

    public void setPrompt(String prompt)
    {
	setAttribute(88, prompt);
    }

    public Object getDynamicValue(String name, DynEnv env)
    {
	// Only form and prompt are handled here; other names go to DElement.
	if ("form".equals(name)) return getForm();
	if ("prompt".equals(name)) return getPrompt();
	return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
	if ("prompt".equals(name)) {
	    setPrompt(env.toStr(value));
	    return 1;
	}
	// the form is read-only
	if ("form".equals(name)) return 2;
	return super.setDynamicValue(name, value, env);
    }

}
