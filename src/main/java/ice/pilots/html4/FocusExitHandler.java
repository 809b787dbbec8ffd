package ice.pilots.html4;

/**
 * Decides what happens when keyboard focus would leave the document, such as to move it to the
 * application's next component.
 */
public interface FocusExitHandler {

    /**
     * @param key the key that moves focus out: 9 for tab, 411 for shift-tab, or the key code of an
     * arrow key (KeyEvent.VK_UP, VK_DOWN, VK_LEFT or VK_RIGHT)
     * @return true when the handler took focus, so the document gives it up
     */
    boolean focusExit(int key);
}
