package ice.pilots.html4.swing;

import ice.pilots.html4.DElement;

/**
 * Combo box for a select element on runtimes before Java 1.4, whose JComboBox has no popup menu
 * listeners: every user choice goes to the element at once, also while the popup is open.
 */
class FormSelectChoicePre14 extends FormSelectChoice
{
    FormSelectChoicePre14(DocView docView, DElement e)
    {
        super(docView, e);
    }

    boolean tracksPopup()
    {
        // With false the popup listener is never added, and every choice commits at once, even
        // while the popup is open.
        return false;
    }
}
