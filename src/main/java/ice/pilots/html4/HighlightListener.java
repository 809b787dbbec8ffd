package ice.pilots.html4;

/**
 * Receives ranges of characters to highlight, such as the matches of a text search. Character
 * indexes are relative to the receiving box.
 */
public interface HighlightListener {

    /** Adds the characters from startPosition up to endPosition to the highlighted ranges. */
    void highlightArea(int startPosition, int endPosition);

    /** Removes every highlighted range. */
    void clearHighlights();
}
