package ice.pilots.html4;

/**
 * Marks the hidden component through which the accessibility support of a document pane tells a
 * screen reader about status changes. The component is loaded by name with the accessibility
 * library; the methods it offers are that library's.
 */
public interface ScreenReaderStatusComponent {
}
