package oracle.help;

import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.Point;
import java.net.URL;

import oracle.help.library.Library;
import oracle.help.topicDisplay.TopicDisplayException;

/**
 * The window manager of a Help object inside an applet: the navigator window is a frame as with
 * DefaultWindowManager, but topics are shown by the applet context in a frame of the web
 * browser page.
 */
public class AppletWindowManager extends DefaultWindowManager {
  /**
   * @param appletContext the context showing the topics
   * @param targetFrame the name of the browser frame showing topics; null shows them in the
   *   applet's own frame
   */
  public AppletWindowManager(AppletContext appletContext, String targetFrame,
                             DefaultNavigatorPanel navigatorPanel, Library library) {
    // With no browser class, this manager never docks and never creates topic windows; every topic
    // goes to the displayURL below. Not stand-alone, so closing help windows never ends the
    // program.
    super(null, navigatorPanel, library, false, false);
    if (appletContext == null) {
      throw new IllegalArgumentException("AppletWindowManager: null appletContext");
    }
    _appletContext = appletContext;
    _targetFrame = targetFrame;
  }

  /**
   * Shows the URL in the target frame, or in a new browser window; the web browser places its
   * frames, so the location and size hints are not used.
   */
  @Override
  protected void displayURL(URL url, String title, boolean newWindow, Point location,
                            Dimension size) throws TopicDisplayException {
    if (newWindow) {
      // "_blank" asks the browser for a new window.
      _appletContext.showDocument(url, "_blank");
    }
    else if (_targetFrame != null) {
      _appletContext.showDocument(url, _targetFrame);
    }
    else {
      // Without a target, the applet context replaces the page holding the applet.
      _appletContext.showDocument(url);
    }
  }

  private final AppletContext _appletContext;
  private final String _targetFrame;
}
