/*
 * Represents a CSS selector as simple selectors stored left to right, each holding the combinator
 * that links it to the next one. Matching runs right to left: the rightmost part must match the
 * element, then matchSimpleSelector_r moves to a parent, preceding sibling or ancestor for each
 * earlier part. pseudo collects the flags of every part, and weight accumulates their specificity.
 */
package ice.pilots.html4;

class Selector {

    byte pseudo = 0;
    int weight = 0;
    private SimpleSelector[] simpleSelectors = new SimpleSelector[10];
    private int numSelectors = 0;

    int getSelectorKey() {
        // Key of the rightmost part; callers must check isEmpty first, since an empty selector
        // indexes -1.
        return simpleSelectors[numSelectors - 1].elementNameId;
    }

    String getUniversalClassKey() {
        return simpleSelectors[numSelectors - 1].getUniversalClassKey();
    }

    boolean isEmpty() {
        return numSelectors == 0;
    }

    void addSimpleSelector(SimpleSelector s) {
        pseudo |= s.pseudo;
        int N = numSelectors;
        // The array grows from 10 to 21 to 43 slots, copying the existing parts.
        if (N == simpleSelectors.length) {
            SimpleSelector[] tmp = new SimpleSelector[N * 2 + 1];
            System.arraycopy(simpleSelectors, 0, tmp, 0, N);
            simpleSelectors = tmp;
        }
        simpleSelectors[N] = s;
        this.numSelectors = N + 1;
    }

    /**
     * Adds each part's weight onto the weight field and returns it; for "ul li.x" that is 1 + (1 +
     * 10) = 12.
     */
    int computeWeight() {
        for (int i = 0; i != numSelectors; i++) {
            SimpleSelector simple = simpleSelectors[i];
            weight += simple.computeWeight();
        }
        return weight;
    }

    boolean match(DElement e) {
        int i = numSelectors - 1;
        SimpleSelector ss = simpleSelectors[i];
        if (!ss.match(e)) {
            return false;
        }
        if (i == 0) {
            return true;
        }
        return matchSimpleSelector_r(e, i - 1);
    }

    // 'e' matches selector, now try to match simpleSelector selector i
    private final boolean matchSimpleSelector_r(DElement e, int i) {
        SimpleSelector ss = simpleSelectors[i];
        // The combinator is read from part i, the one to the left, describing how it relates to
        // the element already matched.
        int combinator = ss.combinator;
        if (combinator == '>') {
            DNode n = e.getParentDNode();
            if (!(n instanceof DElement)) {
                return false;
            }
            e = (DElement) n;
            if (!ss.match(e)) {
                return false;
            }

        } else if (combinator == '+') {
            // '+' takes the nearest preceding element sibling, skipping text and other non-element
            // nodes.
            DNode n = e.getPreviousDSibling();
            while (n != null && !(n instanceof DElement)) {
                n = n.getPreviousDSibling();
            }
            if (n == null) {
                return false;
            }
            e = (DElement) n;
            if (!ss.match(e)) {
                return false;
            }

        } else if (combinator == ' ') {
            // For a descendant, every element ancestor that matches is tried in turn, recursing
            // from it. If the rest fails, a higher ancestor is tried next, as in "div p span".
            // Reaching a non-element ancestor ends the search.
            DNode n = e.getParentDNode();
            for (; n != null; n = n.getParentDNode()) {
                if (!(n instanceof DElement)) {
                    return false;
                }
                if (ss.match((DElement) n)) {
                    if (i == 0) {
                        return true;
                    }
                    if (matchSimpleSelector_r((DElement) n, i - 1)) {
                        return true;
                    }
                }
            }
            return false;

        }

        if (i == 0) {
            return true;
        }
        return matchSimpleSelector_r(e, i - 1);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < numSelectors; i++) {
            sb.append(simpleSelectors[i]);
        }
        return sb.toString();
    }
}
