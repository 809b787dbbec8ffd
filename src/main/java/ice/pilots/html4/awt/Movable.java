package ice.pilots.html4.awt;

import ice.pilots.html4.ObjectBox;

/**
 * A child component of the document panel, or of a Scroller view, that follows its box: the
 * parent places it at the box position minus the scroll offset and shows or hides it.
 */
interface Movable
{
  /**
   * The box this component stands for; null between a painter dispose and the next layout.
   */
  ObjectBox getBox();

  /**
   * Moves the component to x,y in parent coordinates and sets its visibility.
   */
  void syncDom(int x,int y,boolean visible);
}
