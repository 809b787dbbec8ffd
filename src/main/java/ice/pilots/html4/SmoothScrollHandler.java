/*
 * Animates scrolling of the document pane by moving the view one pixel per step on the event
 * thread. Each request captures the pane's scroll position and size in a PageData object.
 * doScrollRequest performs one step and reposts that same object until the target or step limit is
 * reached, so the object's fields carry the animation state from step to step.
 */
package ice.pilots.html4;

import ice.storm.DocPane;

import java.awt.event.KeyEvent;

class SmoothScrollHandler extends ScrollHandler {

    /**
     * Holds the state of one scroll animation. The same instance is reposted for every step, so
     * its counters persist between steps, while each new request builds its own instance from a
     * fresh snapshot.
     */
    private static class PageData extends DocAction {
        private SmoothScrollHandler _master;
        /**
         * Scroll position and pane size as read at construction. Home changes x and y as it steps;
         * the other keys keep them as the fixed starting point.
         */
        int x, y, width, height;
        /**
         * Chooses between scrolling toward requestX/requestY and the key-driven cases selected by
         * howToScroll.
         */
        boolean scrollToGivenPos;
        int requestX, requestY;
        int howToScroll;
        /**
         * Pixels moved so far from the start in the page and arrow cases; it starts at 0.
         */
        int shift;

        PageData(SmoothScrollHandler master) {
            super(master.pilot.getDDocument());
            _master = master;
            DocPane docPane = master.pilot.getDocPane();
            x = docPane.getScrollX();
            y = docPane.getScrollY();
            width = docPane.getPaneWidth();
            height = docPane.getPaneHeight();
        }

        protected void doit(DDocument doc) {
            _master.doScrollRequest(this);
        }

    }

    /**
     * Value passed to postToEventThread between steps of the page and arrow animations.
     */
    final int st = 15;
    ThePilot pilot = null;

    SmoothScrollHandler(ThePilot p) {
        super(p);
        this.pilot = p;
    }

    /**
     * Always reports the request as accepted. End jumps as in ScrollHandler; any other key code
     * that matches no case below neither scrolls nor reposts.
     */
    public boolean scrollRequest(int howToScroll) {
        if (howToScroll == KeyEvent.VK_END) return super.scrollRequest(howToScroll);
        PageData pd = new PageData(this);
        pd.howToScroll = howToScroll;
        pd.postToEventThread(0);
        return true;
    }

    /**
     * Posts a step that scrolls toward the given point. Like the key variant, it returns true
     * before any scrolling happens.
     */
    public boolean scrollRequest(int x, int y) {
        PageData pd = new PageData(this);
        pd.scrollToGivenPos = true;
        pd.requestX = x;
        pd.requestY = y;
        pd.postToEventThread(0);
        return true;
    }

    /**
     * Runs one animation step on the event thread and reposts pd if more steps remain. In this
     * file it is reached only through PageData.doit.
     */
    void doScrollRequest(final PageData pd) {
        final DocPane docPane = pilot.getDocPane();
        if (pd.scrollToGivenPos) {
            // Stepping stops once the requested point is visible, so a point already on screen
            // causes no scroll.
            if (!docPane.isVisibleOnScreen(pd.requestX, pd.requestY)) {
                // Each coordinate moves one pixel toward the captured start position; a coordinate
                // equal to the start is decremented.
                if (pd.requestX < pd.x) {
                    pd.requestX += 1;
                } else {
                    pd.requestX -= 1;
                }

                if (pd.requestY < pd.y) {
                    pd.requestY += 1;
                } else {
                    pd.requestY -= 1;
                }

                docPane.setScrollPosition(pd.requestX, pd.requestY);
                pd.postToEventThread(2);
            }
        } else {
            switch (pd.howToScroll) {
            case KeyEvent.VK_HOME:
                {
                    // Home walks x and y toward the origin together, one pixel each per step. From
                    // (3, 1) it visits (2, 0), (1, 0) and (0, 0), then stops because neither value
                    // is positive.
                    if (pd.x > 0 || pd.y > 0) {
                        if (pd.x > 0) {
                            pd.x -= 1;
                        }
                        if (pd.y > 0) {
                            pd.y -= 1;
                        }

                        docPane.setScrollPosition(pd.x, pd.y);
                        pd.postToEventThread(10);
                    }
                }
                break;
            case KeyEvent.VK_PAGE_DOWN:
                {
                    // shift starts at 0, so the first step sets the original position. With a
                    // height of 400, the last step lands at y + 400.
                    docPane.setScrollPosition(pd.x, pd.y + pd.shift);
                    pd.shift += 1;

                    if (pd.shift <= pd.height) {
                        pd.postToEventThread(st);
                    }
                }
                break;
            case KeyEvent.VK_PAGE_UP:
                {
                       // Mirrors page down: shift runs from 0 to height, so with a height of 400
                       // the view ends 400 above the start.
                       docPane.setScrollPosition(pd.x, pd.y - pd.shift);
                       pd.shift += 1;

                       if (pd.shift <= pd.height) {
                           pd.postToEventThread(st);
                       }
                }
                break;
            case KeyEvent.VK_RIGHT:
                {
                       docPane.setScrollPosition(pd.x + pd.shift, pd.y);
                       pd.shift += 1;

                       // Arrow keys end 50 past the start, because shift runs from 0 to 50.
                       if (pd.shift <= 50) {
                           pd.postToEventThread(st);
                       }
                }
                break;
            case KeyEvent.VK_LEFT:
                {
                       // Left, down and up follow the right-arrow pattern in their own direction,
                       // each ending 50 pixels from the start after 51 steps.
                       docPane.setScrollPosition(pd.x - pd.shift, pd.y);
                       pd.shift += 1;

                       if (pd.shift <= 50) {
                           pd.postToEventThread(st);
                       }
                }
                break;
            case KeyEvent.VK_DOWN:
                {
                       docPane.setScrollPosition(pd.x, pd.y + pd.shift);
                       pd.shift += 1;

                       if (pd.shift <= 50) {
                           pd.postToEventThread(st);
                       }
                }
                break;
            case KeyEvent.VK_UP:
                {
                       docPane.setScrollPosition(pd.x, pd.y - pd.shift);
                       pd.shift += 1;

                       if (pd.shift <= 50) {
                           pd.postToEventThread(st);
                       }
                }
                break;
            }
        }
    }
}
