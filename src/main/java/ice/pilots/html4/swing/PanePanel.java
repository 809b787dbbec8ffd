package ice.pilots.html4.swing;

import javax.swing.JPanel;

/**
 * Outer panel of a Swing document pane: holds the DocPanel (or the heavyweight panel around it)
 * in its centre and the scrollbars on its sides.
 */
class PanePanel extends JPanel
{
    private final DocView docView;

    PanePanel(DocView docView)
    {
        this.docView = docView;
    }

    /**
     * Counts nesting in docView.validateTreeNesting while the tree validates. A DocPanel layout
     * that shows or hides a scrollbar validates this panel again from inside the first validation;
     * at a nesting above 1 DocPanel then only shows scrollbars, so they cannot flip back and forth.
     */
    protected void validateTree()
    {
        docView.validateTreeNesting++;
        try {
            super.validateTree();
        }
        finally {
            // Restored in finally, so an exception cannot leave the count raised. A raised count
            // would keep later layouts from hiding scrollbars.
            docView.validateTreeNesting--;
        }
    }
}
