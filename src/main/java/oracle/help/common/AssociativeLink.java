package oracle.help.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A named link that associates a set of topics (an "ALink"), read from a helpset's link files.
 */
public class AssociativeLink
{
  public AssociativeLink(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public void addTopic(Topic topic)
  {
    // Null topics are dropped, so getTopics never returns an array holding null.
    if (topic != null)
      _topics.add(topic);
  }

  public Topic[] getTopics()
  {
    // A fresh array each call.
    return _topics.toArray(new Topic[_topics.size()]);
  }

  public String toString()
  {
    return _name;
  }

  private final String _name;
  private final List<Topic> _topics = new ArrayList<Topic>();
}
