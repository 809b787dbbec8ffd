package oracle.help.common;

import java.net.URL;

import oracle.help.engine.DataEngine;
import oracle.help.library.Book;

/**
 * One &lt;view&gt; of a book: the navigator type that shows it, its titles and labels, and the
 * engine that reads its data file. The data object is created by the engine the first time it
 * is asked for.
 */
public class View
{
  /**
   * @param book the book the view belongs to
   * @param basePath the directory URL string that relative paths of the view resolve against
   * @param type the class name of the navigator that shows the view
   * @param engine the engine that reads the data file
   * @param dataURL the data file
   * @param encoding the encoding of the data file, or null for the platform default
   * @param title the view's title, or null
   * @param label the label of the navigator tab, or null
   * @param name the view's name, or null
   */
  public View(Book book, String basePath, String type, DataEngine engine, URL dataURL,
              String encoding, String title, String label, String name)
  {
    _book = book;
    _basePath = basePath;
    _type = type;
    _engine = engine;
    _dataURL = dataURL;
    _encoding = encoding;
    _title = title;
    _label = label;
    _name = name;
  }

  public Book getBook()
  {
    return _book;
  }

  public String getBasePath()
  {
    return _basePath;
  }

  public String getType()
  {
    return _type;
  }

  public DataEngine getEngine()
  {
    return _engine;
  }

  public URL getDataURL()
  {
    return _dataURL;
  }

  public String getEncoding()
  {
    return _encoding;
  }

  public String getTitle()
  {
    return _title;
  }

  public String getLabel()
  {
    return _label;
  }

  public String getName()
  {
    return _name;
  }

  public Target getTitleImage()
  {
    return _titleImage;
  }

  public void setTitleImage(Target titleImage)
  {
    _titleImage = titleImage;
  }

  public Target getLabelImage()
  {
    return _labelImage;
  }

  public void setLabelImage(Target labelImage)
  {
    _labelImage = labelImage;
  }

  /**
   * Returns the engine's data object for this view (for example the root TopicTreeNode of a
   * table of contents), reading the data file on the first call. Returns null when the engine
   * fails; the failure is reported and the read is tried again on the next call.
   */
  public synchronized Object getViewData()
  {
    // The method lock lets only one caller read the file; later callers get the stored object. A
    // failed read leaves it null, so the next call retries. With no engine this always returns
    // null.
    if (_viewData == null && _engine != null)
    {
      try
      {
        _viewData = _engine.createDataObject(this, _book, _dataURL, _encoding, null);
      }
      catch (Exception e)
      {
        // Any exception, runtime ones from the engine included, is caught here, so callers see
        // only null.
        System.err.println("Unable to read view data " + _dataURL + ": " + e);
      }
    }
    return _viewData;
  }

  public String toString()
  {
    // Falls back from title to label to name; with none set this gives the text "null".
    return (_title != null) ? _title : ((_label != null) ? _label : String.valueOf(_name));
  }

  private final Book _book;
  private final String _basePath;
  private final String _type;
  private final DataEngine _engine;
  private final URL _dataURL;
  private final String _encoding;
  private final String _title;
  private final String _label;
  private final String _name;
  private Target _titleImage;
  private Target _labelImage;
  /**
   * Set once a read succeeds and never reset afterwards.
   */
  private Object _viewData;
}
