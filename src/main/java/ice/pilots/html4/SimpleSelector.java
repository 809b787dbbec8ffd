/*
 * Holds one compound part of a CSS selector: an optional tag id, an id, attribute selectors and
 * pseudo-classes. match tests an element against all of them. Hover, active, focus, before and
 * after only set bits in pseudo for callers to test, while first-child, last-child, link, visited
 * and unrecognized names are checked by match. It also computes specificity and prints itself back
 * as selector text.
 */
package ice.pilots.html4;

import ice.util.alg.CharKit;

import java.util.Vector;

class SimpleSelector {

    /**
     * Bit flags combined in special; S_PSEUDO_IGNORE marks any pseudo name not recognized.
     */
    private static final int S_PSEUDO_LINK = 1;
    private static final int S_PSEUDO_VISITED = 2;
    private static final int S_PSEUDO_FIRST_LETTER = 4;
    private static final int S_PSEUDO_FIRST_LINE = 8;
    private static final int S_PSEUDO_FIRST_CHILD = 16;
    private static final int S_PSEUDO_LAST_CHILD = 32;
    private static final int S_PSEUDO_IGNORE = 64;

    Names names;
    /**
     * 0 means any tag, a negative id never matches, and a positive id must equal the element's
     * tagId.
     */
    int elementNameId;
    String idString = null;
    private Vector attributeSelectors = new Vector();
    /**
     * Set only for a universal part, from the last attribute selector added.
     */
    private String universalClassKey;
    /**
     * Counts every pseudo name, recognized or not, for the weight.
     */
    private int pseudoCount = 0;
    byte pseudo = 0;
    private boolean isFirstChild = false;
    private boolean isLastChild = false;
    private byte special = 0;
    /**
     * Character code of the combinator to the next part, or -1 when there is none.
     */
    int combinator = -1;

    SimpleSelector(Names names, int elementNameId) {
        this.names = names;
        this.elementNameId = elementNameId;
    }

    void addPseudoSelector(String name) {
        // Lowercasing makes ":HOVER" and ":hover" set the same flag.
        name = CharKit.toLowerCase(name);
        if (name.equals("hover")) {
            pseudo |= 0x01;
        } else if (name.equals("active")) {
            pseudo |= 0x02;
        } else if (name.equals("focus")) {
            pseudo |= 0x04;
        } else if (name.equals("before")) {//pseudo elements
            pseudo |= 0x08;
        } else if (name.equals("after")) {//pseudo elements
            pseudo |= 0x10;
        } else if (name.equals("first-child")) {
            isFirstChild = true;
        } else if (name.equals("last-child")) {
            isLastChild = true;
        } else if (name.equals("link")) {
            special |= S_PSEUDO_LINK;
        } else if (name.equals("visited")) {
            special |= S_PSEUDO_VISITED;
        } else if (name.equals("first-letter")) {
            special |= S_PSEUDO_FIRST_LETTER;
        } else if (name.equals("first-line")) {
            special |= S_PSEUDO_FIRST_LINE;
        } else {
            special |= S_PSEUDO_IGNORE;
        }
        pseudoCount++;
    }

    String getUniversalClassKey() {
        return universalClassKey;
    }

    void addAttributeSelector(AttributeSelector s) {
        if (elementNameId == 0) {
            universalClassKey = s.getClassKey();
        }
        attributeSelectors.addElement(s);
    }

    void setIDSelector(String idString) {
        this.idString = idString;
    }

    /**
     * Specificity is 1 for a tag, 10 per attribute or pseudo name and 100 for an id;
     * "a#nav.x:hover" gives 1 + (1 + 1) * 10 + 100 = 121.
     */
    int computeWeight() {
        int w = 0;
        if (elementNameId > 0) {
            w++;
        }
        w += (attributeSelectors.size() + pseudoCount) * 10;
        if (idString != null) {
            w += 100;
        }
        return w;
    }

    /**
     * Checks the tag, then structural pseudos, link state, id and attributes, returning false at
     * the first test that fails.
     */
    boolean match(DElement e) {
        if (elementNameId > 0 && elementNameId != e.tagId) {
            return false;
        }
        if (elementNameId < 0) {
            return false;//unknown tag as part of selector
        }
        if (isFirstChild) {
            // Walks forward from the parent's first child until reaching e; a preceding element
            // fails the test unless it has the exempt name id.
            DNode n = e.getParentDNode();
            if (n == null) {
                return false;
            }
            n = n.getFirstDChild();
            while (n != null && n != e) {
                if (n instanceof DElement) {
                    if (n.getNameId() != 70) {//elements with name id 70 are skipped over
                        return false;
                    }
                }
                n = n.next;
            }
            if (n != e) {
                return false;
            }
        }
        if (isLastChild) {
            // Walks back from the parent's last child until reaching e; any element after e fails
            // the test.
            DNode p = (DNode) e.getParentNode();
            if (p == null) {
                return false;
            }
            DNode n = (DNode) p.getLastChild();
            while (n != null && n != e) {//text nodes are skipped
                if (n instanceof DElement) {
                    return false;
                }
                n = n.prev;
            }
            if (n != e) {
                return false;
            }
        }

        if (special != 0) {
            // Any unrecognized pseudo makes the part never match, and so do first-letter or
            // first-line without link or visited.
            if ((special & S_PSEUDO_IGNORE) != 0) {
                return false;//unsupported pseudo selector
            }
            if ((special & (S_PSEUDO_LINK | S_PSEUDO_VISITED)) == 0) {
                return false;
            }
            if ((special & S_PSEUDO_LINK) != 0) {
                // :link needs the specific tag id, the attribute, an anchor element and an
                // unvisited state.
                if (e.tagId != 1) {
                    return false;
                }
                if (e.getAttribute(46) == null) {
                    return false;
                }
                if ((e instanceof DAnchorElement) == false) {
                    return false;
                }
                if (((DAnchorElement) e).getVisited() == true) {
                    return false;
                }
            }
            if ((special & S_PSEUDO_VISITED) != 0) {
                if ((e instanceof DAnchorElement) == false) {
                    return false;
                }
                if (((DAnchorElement) e).getVisited() == false) {
                    return false;
                }
            }
        }
        if (idString != null) {
            String s = e.getId();
            if (s == null) {
                return false;
            }
            if (!DDocument.STRICT) {
                // When not strict, ids compare case-insensitively, and the stored idString is
                // replaced by its lowercase form, so toString shows it lowercased afterwards.
                idString = CharKit.toLowerCase(idString);
                s = CharKit.toLowerCase(s);
            }
            if (!s.equals(idString)) {
                return false;
            }
        }
        // Every attribute selector must match.
        for (int i = 0; i < attributeSelectors.size(); i++) {
            AttributeSelector s = (AttributeSelector) attributeSelectors.elementAt(i);
            if (!s.match(e)) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        String tagName = "*";
        if (elementNameId > 0) {
            tagName = names.getTagName(elementNameId);
        }
        sb.append(tagName);
        int n = attributeSelectors.size();
        for (int i = 0; i < n; i++) {
            sb.append(attributeSelectors.elementAt(i).toString());
        }
        if (idString != null) {
            sb.append('#');
            sb.append(idString);
        }
        if ((pseudo & 0x01) != 0) {
            sb.append(":hover");
        }
        if ((pseudo & 0x02) != 0) {
            sb.append(":active");
        }
        if ((pseudo & 0x04) != 0) {
            sb.append(":focus");
        }
        if ((pseudo & 0x08) != 0) {
            sb.append(":before");
        }
        if ((pseudo & 0x10) != 0) {
            sb.append(":after");
        }
        if (isFirstChild) {
            sb.append(":first-child");
        }
        if (isLastChild) {
            sb.append(":last-child");
        }
        if ((special & S_PSEUDO_LINK) != 0) {
            sb.append(":link");
        }
        if ((special & S_PSEUDO_VISITED) != 0) {
            sb.append(":visited");
        }
        if (combinator >= 0) {
            // The combinator is printed after its part, so "ul>li" is built from "ul>" followed by
            // "li".
            sb.append((char) combinator);
        }
        return sb.toString();
    }
}
