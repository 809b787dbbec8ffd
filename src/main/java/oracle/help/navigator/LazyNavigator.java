package oracle.help.navigator;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;

import oracle.help.common.View;

/**
 * A navigator that builds its user interface and reads its views only when it is first shown.
 * Views added before then are kept and handed over through getInitialViewsArray.
 */
public abstract class LazyNavigator extends Navigator
{
  protected LazyNavigator()
  {
    addHierarchyListener(new HierarchyListener()
      {
        public void hierarchyChanged(HierarchyEvent e)
        {
          // Only a change in showing counts, and only when it makes the navigator visible;
          // initialize ignores repeats.
          if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) &&
              isShowing())
            initialize();
        }
      });
  }

  /**
   * Initializes the navigator now, unless done already. Called when it is first shown.
   */
  public void initialize()
  {
    if (_initialized)
      return;
    // Set before the work, so a hierarchy event raised during doInitializationNow does not start
    // it again.
    _initialized = true;
    doInitializationNow();
    // From here on, views go through addViewNow and removeViewNow, and getInitialViewsArray
    // returns an empty array.
    _initialViews = null;
    revalidate();
    repaint();
  }

  /**
   * Returns true once initialize has run.
   */
  public boolean isInitialized()
  {
    return _initialized;
  }

  /**
   * Before initialization the view is kept for getInitialViewsArray; afterwards it goes to
   * addViewNow.
   */
  public void addView(View view)
  {
    if (view == null)
      return;
    if (_initialized)
      addViewNow(view);
    else if (!_initialViews.contains(view))
      _initialViews.add(view);
  }

  public void removeView(View view)
  {
    if (view == null)
      return;
    if (_initialized)
      removeViewNow(view);
    else
      _initialViews.remove(view);
  }

  /**
   * Returns the views added before initialization, in the order they were added. Meant for
   * doInitializationNow.
   */
  protected View[] getInitialViewsArray()
  {
    if (_initialViews == null)
      return new View[0];
    return (View[])_initialViews.toArray(new View[_initialViews.size()]);
  }

  /**
   * Builds the navigator's components and models from getInitialViewsArray.
   */
  protected abstract void doInitializationNow();

  /**
   * Adds a view to an initialized navigator.
   */
  protected abstract void addViewNow(View view);

  /**
   * Removes a view from an initialized navigator.
   */
  protected abstract void removeViewNow(View view);

  private boolean _initialized = false;
  private ArrayList _initialViews = new ArrayList();
}
