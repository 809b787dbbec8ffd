/*
 * Base for form controls: each reports itself as a form control and resolves its owning form by
 * trying, in order, a form set through setHackForm, then DFormElement.parentForm, then a search of
 * the enclosing elements.
 */
package ice.pilots.html4;

import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLFormElement;

abstract class FormTypeElement extends DElement {

	protected DFormElement hackForm = null;

	protected FormTypeElement(DDocument doc, int id) {
		super(doc, id);
	}

	@Override
	boolean isFormControl() {
		return true;
	}

	void setHackForm(DFormElement e) {
		hackForm = e;
	}

	/**
	 * Return The parent form element.
	 */
	public final HTMLFormElement getForm() {
		return getDForm();
	}

	public DFormElement getDForm() {
		DFormElement rtrn = hackForm;
		if (rtrn == null) {
			rtrn = DFormElement.parentForm(this);
		}
		if (rtrn == null) {
			// The first enclosing element that contains any form element wins; the last such form
			// is taken and told about this control through addHackElement.
			for (DNode n = parent; n != null; n = n.parent) {
				if (n instanceof DElement) {
					DElement e = (DElement) n;
					NodeList nl = e.getElementsByTagName("form");
					if (nl.getLength() > 0) {
						rtrn = (DFormElement) nl.item(nl.getLength() - 1);
						rtrn.addHackElement(this);
						return rtrn;
					}
				}
			}
		}
		return rtrn;
	}

	protected String fixValue(String value) {
		return value != null ? value : "";
	}

	final String getNameForServer() {
		String result = getName();
		if (result == null) {
			result = getId();
		}
		return result;
	}

	abstract void recordData(FormSubmitData submit, Object obj);

}
