package ice.pilots.html4;

/**
 * A caret in the text of a laid out document, kept as document-wide character, word and sentence
 * indexes, together with the counts those indexes run up to. A position starts (and is cleared to)
 * "before the first boundary", index -1, and its counts are stale until CSSLayout.checkInit has
 * measured them.
 */
public class AccessPosition {

    int _characterInDoc = -1;
    int _wordInDoc = -1;
    int _sentenceInDoc = -1;

    /**
     * Counts start at 0 and mean nothing while _needsReview is set.
     */
    int _maxCharacters;
    int _maxWords;
    int _maxSentences;

    /** Set when the counts must be measured again, for instance after a new layout. */
    boolean _needsReview = true;

    public AccessPosition() {
    }

    /** Puts the caret back before the first boundary and marks the counts stale. */
    void clear() {
        _characterInDoc = -1;
        _wordInDoc = -1;
        _sentenceInDoc = -1;
        _maxCharacters = 0;
        _maxWords = 0;
        _maxSentences = 0;
        _needsReview = true;
    }

    /** Makes this position equal to the given one. */
    void copy(AccessPosition p) {
        // The stale flag is copied too, so a copy of an unmeasured position is unmeasured as well.
        _characterInDoc = p._characterInDoc;
        _wordInDoc = p._wordInDoc;
        _sentenceInDoc = p._sentenceInDoc;
        _maxCharacters = p._maxCharacters;
        _maxWords = p._maxWords;
        _maxSentences = p._maxSentences;
        _needsReview = p._needsReview;
    }

    public String toString() {
        return "AccessPosition[char " + _characterInDoc + "/" + _maxCharacters
            + ", word " + _wordInDoc + "/" + _maxWords
            + ", sentence " + _sentenceInDoc + "/" + _maxSentences + "]";
    }
}
