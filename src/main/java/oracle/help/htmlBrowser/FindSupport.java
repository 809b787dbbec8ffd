package oracle.help.htmlBrowser;

/**
 * Finds text in the page an HTMLBrowser shows. It holds the search string and case setting that
 * the find dialog sets; a browser subclasses it to search its own document and hears of setting
 * changes through the on...Change hooks.
 */
public abstract class FindSupport {

    /**
     * Select the next match after the current one. Returns false if there is none.
     */
    public abstract boolean findNext();

    /**
     * Select the match before the current one. Returns false if there is none.
     */
    public abstract boolean findPrevious();

    /**
     * End the current search, dropping its matches and selection.
     */
    public abstract void reset();

    public String getSearchString() {
        return _searchString;
    }

    /**
     * Set the text to find; a change is passed to onSearchStringChange.
     */
    public void setSearchString(String searchString) {
        String oldSearchString = _searchString;
        // Null-safe comparison. Setting the same string again calls no hook, so a running search
        // is not disturbed.
        if (searchString == null ? oldSearchString != null : !searchString.equals(oldSearchString)) {
            // The field is set before the hook runs, so getSearchString already returns the new
            // value inside it.
            _searchString = searchString;
            onSearchStringChange(oldSearchString, searchString);
        }
    }

    public boolean isCaseSensitive() {
        return _caseSensitive;
    }

    /**
     * Set whether matches must have the same case; a change is passed to onCaseSensitiveChange.
     */
    public void setCaseSensitive(boolean caseSensitive) {
        // As with the search string, only a real change reaches the hook.
        if (caseSensitive != _caseSensitive) {
            _caseSensitive = caseSensitive;
            onCaseSensitiveChange(caseSensitive);
        }
    }

    /**
     * Hook called after the search string changed.
     */
    protected abstract void onSearchStringChange(String oldSearchString, String newSearchString);

    /**
     * Hook called after the case setting changed.
     */
    protected abstract void onCaseSensitiveChange(boolean newCaseSensitive);

    /**
     * The search string starts null and matching starts case-insensitive.
     */
    private String _searchString;
    private boolean _caseSensitive;
}
