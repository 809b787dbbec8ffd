package ice.pilots.html4;

/**
 * Widget toolkit of the HTML pilot. ThePilot loads the class
 * ice.pilots.html4.&lt;toolkit&gt;.TheFactory ("awt" or "swing") by name and asks it for the
 * document panes, which in turn create the form controls and scroll panels of a document.
 */
public abstract class ComponentFactory {

    /** Creates a new document pane; null when the toolkit cannot show documents. */
    public abstract DocPaneXml createDocPane();

    /** The CSS media the documents are laid out for: "screen", "print" or "none". */
    public abstract String getMedia();

    /** Releases the panes made by this factory. */
    public abstract void dispose();

    /**
     * Reads a mouse button setting such as "ice.pilots.html4.selectButton": "left" (or 0) gives 0,
     * the first button; "right" (or 1) gives 1, the right button; "none" (or -1) gives -1, no
     * button. A missing or unknown value gives defaultButton.
     */
    public static int parseButton(String value, int defaultButton) {
        if (value == null)
            return defaultButton;
        // Case and surrounding white space are ignored, so " Left " gives 0 and "NONE" gives -1.
        String s = value.trim().toLowerCase();
        if (s.equals("left") || s.equals("0"))
            return 0;
        if (s.equals("right") || s.equals("1"))
            return 1;
        if (s.equals("none") || s.equals("-1"))
            return -1;
        // Any other text, such as "2" or "middle", falls back to the default rather than failing.
        return defaultButton;
    }
}
