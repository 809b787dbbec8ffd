package oracle.help.common;

import java.awt.Color;

import oracle.help.library.Book;

/**
 * A topic window style declared by a &lt;wintype&gt; in a helpset: name, title, position and
 * size, colours and toolbar. Values are kept as written and parsed by the getters; an absent or
 * unreadable number reads as -1 and an absent or unreadable colour as null.
 */
public class WindowType
{
  public WindowType(Book book)
  {
    _book = book;
  }

  public Book getBook()
  {
    return _book;
  }

  public boolean isDefault()
  {
    return _default;
  }

  public void setDefault(boolean isDefault)
  {
    _default = isDefault;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public int getX()
  {
    return _parseInt(_x);
  }

  public void setX(String x)
  {
    _x = x;
  }

  public int getY()
  {
    return _parseInt(_y);
  }

  public void setY(String y)
  {
    _y = y;
  }

  public int getWidth()
  {
    return _parseInt(_width);
  }

  public void setWidth(String width)
  {
    _width = width;
  }

  public int getHeight()
  {
    return _parseInt(_height);
  }

  public void setHeight(String height)
  {
    _height = height;
  }

  public Color getTextFG()
  {
    return _parseColor(_textFG);
  }

  public void setTextFG(String textFG)
  {
    _textFG = textFG;
  }

  public Color getLinkFG()
  {
    return _parseColor(_linkFG);
  }

  public void setLinkFG(String linkFG)
  {
    _linkFG = linkFG;
  }

  public Color getPageBG()
  {
    return _parseColor(_pageBG);
  }

  public void setPageBG(String pageBG)
  {
    _pageBG = pageBG;
  }

  /**
   * Returns the toolbar setting as written in the helpset, or null.
   */
  public String getToolbar()
  {
    return _toolbar;
  }

  public void setToolbar(String toolbar)
  {
    _toolbar = toolbar;
  }

  private static int _parseInt(String value)
  {
    if (value == null)
      return -1;
    try
    {
      // Surrounding spaces are ignored; "12px" or "1.5" gives -1, as does an absent value. A
      // written -1 cannot be told from an absent one.
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      return -1;
    }
  }

  /**
   * Reads "#rrggbb", "0xrrggbb", a decimal RGB value or one of the sixteen HTML colour names.
   */
  private static Color _parseColor(String value)
  {
    if (value == null)
      return null;
    String v = value.trim();
    // Blank text reads as null, like an absent value.
    if (v.length() == 0)
      return null;
    try
    {
      // Color.decode also reads "0x" forms, and a leading zero means octal: "010" gives the value
      // 8, not 10.
      if (v.charAt(0) == '#' || Character.isDigit(v.charAt(0)))
        return Color.decode(v);
    }
    catch (NumberFormatException e)
    {
      // A malformed number gives null rather than falling through to the names.
      return null;
    }
    // Names match in any case, so "Navy" works.
    switch (v.toLowerCase())
    {
      case "black":   return Color.black;
      case "white":   return Color.white;
      case "red":     return Color.red;
      // HTML "lime" is full green, which AWT calls Color.green; HTML "green" is the darker
      // 0x008000 below.
      case "lime":    return Color.green;
      case "blue":    return Color.blue;
      case "yellow":  return Color.yellow;
      // Aqua and fuchsia are AWT's cyan and magenta.
      case "aqua":    return Color.cyan;
      case "fuchsia": return Color.magenta;
      case "gray":    return new Color(0x808080);
      case "silver":  return new Color(0xC0C0C0);
      case "maroon":  return new Color(0x800000);
      case "green":   return new Color(0x008000);
      case "navy":    return new Color(0x000080);
      case "olive":   return new Color(0x808000);
      case "purple":  return new Color(0x800080);
      case "teal":    return new Color(0x008080);
      default:        return null;
    }
  }

  private final Book _book;
  private boolean _default;
  private String _name;
  private String _title;
  private String _x;
  private String _y;
  private String _width;
  private String _height;
  private String _textFG;
  private String _linkFG;
  private String _pageBG;
  private String _toolbar;
}
