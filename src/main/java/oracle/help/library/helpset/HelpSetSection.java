package oracle.help.library.helpset;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.help.common.SimpleURLTarget;
import oracle.help.common.Target;

/**
 * One entry of a helpset file that refers to other data: a view, a map file, a link file or a
 * subhelpset. It records what the file said about the entry; the data itself is read later by the
 * engine the entry names. Locations are resolved against the directory of the helpset file that
 * held the entry, or through the class named by its class attribute.
 */
public class HelpSetSection
{
  /**
   * @param helpSet the helpset whose file holds this entry
   * @param helpSetDir the URL string of that file's directory, ending with '/'
   */
  public HelpSetSection(HelpSet helpSet, String helpSetDir)
  {
    // The helpset may be null; then getHelpSetEncoding gives null.
    _helpSet = helpSet;
    // Without the trailing '/', URL resolution would drop the last segment: .../help with toc.xml
    // gives .../toc.xml, not .../help/toc.xml.
    _helpSetDir = helpSetDir;
  }

  /**
   * The kind of entry: the tag it came from ("view", "maps", "links" or "subhelpset").
   */
  public String getIdentifier()
  {
    return _identifier;
  }

  public void setIdentifier(String identifier)
  {
    _identifier = identifier;
  }

  /**
   * The location of the entry's data file, as written in the helpset file.
   */
  public String getDataLocationString()
  {
    return _dataLocation;
  }

  public void setDataLocationString(String location)
  {
    // Trimmed, so whitespace around the location in the file does not enter the URL.
    _dataLocation = (location == null) ? null : location.trim();
  }

  /**
   * The name of a class whose getResource locates the data file, or null to resolve the location
   * against the helpset directory.
   */
  public void setClassAttribute(String className)
  {
    _classAttribute = className;
  }

  /**
   * Resolves the data location into a URL.
   * @return the URL, or null if there is no location or the class attribute's resource is not
   *   found
   * @throws HelpSetParseException if the location cannot form a URL or the class cannot be loaded
   */
  public URL getDataLocationURL() throws HelpSetParseException
  {
    return _resolve(_dataLocation, true);
  }

  public String getEngineClass()
  {
    return _engineClass;
  }

  public void setEngineClass(String engineClass)
  {
    _engineClass = engineClass;
  }

  /**
   * The engineParams attribute of a map reference, passed to the engine as it is.
   */
  public String getEngineParams()
  {
    return _engineParams;
  }

  public void setEngineParams(String engineParams)
  {
    _engineParams = engineParams;
  }

  /**
   * The encoding of the helpset file holding this entry, used for data files that do not declare
   * their own.
   */
  public String getHelpSetEncoding()
  {
    return (_helpSet == null) ? null : _helpSet.getHelpSetEncoding();
  }

  /**
   * The directory against which the entry's relative locations resolve.
   */
  public String getViewBasePath()
  {
    return _helpSetDir;
  }

  /**
   * The view type: the class name of the navigator that shows the view.
   */
  public String getTypeClass()
  {
    return _typeClass;
  }

  public void setTypeClass(String typeClass)
  {
    // Trimmed, so the type matches navigator class names exactly in getViewsByType.
    _typeClass = (typeClass == null) ? null : typeClass.trim();
  }

  public String getViewLabel()
  {
    return _viewLabel;
  }

  public void setViewLabel(String label)
  {
    _viewLabel = label;
  }

  public String getViewName()
  {
    return _viewName;
  }

  public void setViewName(String name)
  {
    _viewName = name;
  }

  public String getViewTitle()
  {
    return _viewTitle;
  }

  public void setViewTitle(String title)
  {
    _viewTitle = title;
  }

  public void setLabelImageString(String image)
  {
    _labelImage = image;
  }

  public void setTitleImageString(String image)
  {
    _titleImage = image;
  }

  /**
   * The label image as a target, or null when none is given or its location is not a URL.
   */
  public Target getLabelImageTarget()
  {
    return _imageTarget(_labelImage);
  }

  /**
   * The title image as a target, or null when none is given or its location is not a URL.
   */
  public Target getTitleImageTarget()
  {
    return _imageTarget(_titleImage);
  }

  /**
   * Whether the data object of this entry (view, maps or links) has been built already.
   */
  public boolean isCompleted()
  {
    return _completed;
  }

  public void setCompleted(boolean completed)
  {
    _completed = completed;
  }

  private Target _imageTarget(String location)
  {
    try
    {
      // Images never resolve through the class attribute, only against the helpset directory.
      URL url = _resolve(location, false);
      if (url != null)
        return new SimpleURLTarget(null, url.toString());
    }
    catch (HelpSetParseException e)
    {
      // an unusable image location just means no image
    }
    return null;
  }

  private URL _resolve(String location, boolean useClass) throws HelpSetParseException
  {
    // An empty or missing location means no file, not an error.
    if (location == null || location.length() == 0)
      return null;
    // Backslashes from Windows-style paths become URL separators: "doc\toc.xml" gives
    // "doc/toc.xml".
    String path = location.replace('\\', '/');
    try
    {
      // A blank class attribute counts as none.
      if (useClass && _classAttribute != null && _classAttribute.length() > 0)
      {
        Class<?> loadClass = Class.forName(_classAttribute.trim());
        // A name without a leading '/' is looked up in the class's package. A resource that is not
        // found gives null, not an exception.
        return loadClass.getResource(path);
      }
      // With no directory, the location must be an absolute URL, or a parse exception follows.
      if (_helpSetDir == null)
        return new URL(path);
      return new URL(new URL(_helpSetDir), path);
    }
    catch (MalformedURLException e)
    {
      throw new HelpSetParseException("Cannot build a URL from location " + location +
                                      ": " + e.getMessage(), e);
    }
    catch (ClassNotFoundException e)
    {
      throw new HelpSetParseException("Cannot load class " + _classAttribute +
                                      " to locate " + location, e);
    }
  }

  private final HelpSet _helpSet;
  private final String _helpSetDir;
  private String _identifier;
  private String _dataLocation;
  private String _classAttribute;
  private String _engineClass;
  private String _engineParams;
  private String _typeClass;
  private String _viewLabel;
  private String _viewName;
  private String _viewTitle;
  private String _labelImage;
  private String _titleImage;
  private boolean _completed;
}
