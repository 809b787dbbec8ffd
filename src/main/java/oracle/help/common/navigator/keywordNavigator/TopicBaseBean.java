package oracle.help.common.navigator.keywordNavigator;

import oracle.help.common.Topic;

/**
 * One row of the keyword navigator's entry table: a topic for the selected keyword, shown with
 * its title and its source (the title of its book).
 */
public class TopicBaseBean
{
  public TopicBaseBean(Topic topic)
  {
    _topic = topic;
  }

  public Topic getTopic()
  {
    return _topic;
  }

  public String getTitle()
  {
    return (_topic != null) ? _topic.getLabel() : null;
  }

  public String getSource()
  {
    // A topic with no book gives a null source, just as a null topic does.
    if (_topic == null || _topic.getBook() == null)
      return null;
    return _topic.getBook().getBookTitle();
  }

  public String toString()
  {
    String title = getTitle();
    // This never returns null, so a row without a topic or label displays as empty text.
    return (title != null) ? title : "";
  }

  private final Topic _topic;
}
