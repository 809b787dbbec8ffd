package oracle.help.common.search;

import java.text.BreakIterator;
import java.util.List;
import java.util.Locale;

/**
 * Breaks the text of a query into the words that are searched for.
 */
public class QueryStringBreaker
{
  /**
   * Adds to words each word of the text, as the locale's word boundaries separate them, leaving
   * out punctuation and spaces. A '*' right after a word is kept on it as a wildcard. Unless the
   * search is case sensitive the words are put in lower case.
   */
  public static void breakQueryString(String text, Locale locale, List words,
                                      boolean caseSensitive)
  {
    if (text == null)
      return;
    if (locale == null)
      locale = Locale.getDefault();

    // The segments between boundaries include runs of spaces and punctuation, which _isWord drops.
    BreakIterator boundaries = BreakIterator.getWordInstance(locale);
    boundaries.setText(text);
    int start = boundaries.first();
    for (int end = boundaries.next(); end != BreakIterator.DONE;
         start = end, end = boundaries.next())
    {
      String word = text.substring(start, end);
      if (!_isWord(word))
        continue;
      // The '*' forms its own segment, which is dropped. It is put on the word before it instead,
      // so "filt*" gives "filt*".
      if (end < text.length() && text.charAt(end) == '*')
        word = word + "*";
      // Lower-casing uses the query's locale, so it follows that locale's case rules.
      if (!caseSensitive)
        word = word.toLowerCase(locale);
      words.add(word);
    }
  }

  private static boolean _isWord(String segment)
  {
    for (int i = 0; i < segment.length(); i++)
    {
      // A segment counts as a word when it holds at least one letter or digit.
      if (Character.isLetterOrDigit(segment.charAt(i)))
        return true;
    }
    return false;
  }

  private QueryStringBreaker()
  {
  }
}
