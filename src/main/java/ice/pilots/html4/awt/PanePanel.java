package ice.pilots.html4.awt;

import java.awt.Panel;

/**
 * Outer panel of an AWT document pane: holds the DocPanel in its centre and the scrollbars on its
 * sides.
 */
class PanePanel extends Panel
{
  private final DocView docView;

  PanePanel(DocView docView)
  {
    this.docView=docView;
  }

  /**
   * Counts nesting in docView.validateTreeNesting while the tree validates. A DocPanel layout that
   * shows or hides a scrollbar validates this panel again from inside the first validation; at a
   * nesting above 1 DocPanel then only shows scrollbars, so they cannot flip back and forth.
   */
  protected void validateTree()
  {
    docView.validateTreeNesting++;
    try{
      super.validateTree();
    }finally{
      // Decremented in finally so the count stays balanced when validation throws; a raised count
      // would make later layouts only show scrollbars.
      docView.validateTreeNesting--;
    }
  }
}
