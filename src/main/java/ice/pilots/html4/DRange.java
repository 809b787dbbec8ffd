/*
 * Holds a selection running from a start node and offset to an end node and offset in a tree of
 * DNode objects, and turns it into plain text or a cloned subtree. Each setter stores the bounds
 * and then calls findCommon. findCommon finds the deepest shared ancestor and has recordPaths mark
 * both ancestor chains in pathStart and pathEnd, swapping the bounds when the start comes after
 * the end. toString, isInside and duplicateSelectedDomHierarchy all read those path sets to decide
 * which siblings lie between the bounds, so they give useful results only after a setter has run
 * with both containers in one tree. Text output adds newlines or spaces around nodes by name id
 * and leaves out nodes whose id marks them as not visible.
 */
package ice.pilots.html4;

import ice.util.alg.HashArray;

public class DRange {

    /**
     * Deepest node that is an ancestor of, or equal to, both containers; null while either
     * container is unset or the two share no ancestor.
     */
    DNode commonAncestorContainer;
    DNode startContainer;
    DNode endContainer;
    int startOffset;
    int endOffset;

    /**
     * Used as sets: each node on the start side (the start container and its ancestors below the
     * common ancestor) maps to itself, so a non-null get means membership; pathEnd does the same
     * for the end side, and recordPaths may swap the two objects.
     */
    private HashArray pathStart = new HashArray();
    private HashArray pathEnd = new HashArray();

    protected DRange()
    {
    }

    /**
     * Clears the containers and path sets so toString returns null; the offsets keep their old
     * values.
     */
    public void empty()
    {
        commonAncestorContainer = null;
        endContainer = null;
        startContainer = null;
        pathStart.clear();
        pathEnd.clear();
    }


    /**
     * Setting one bound recomputes the common ancestor against whatever the other bound holds, and
     * finds none while that bound is still null; the call may end with start and end swapped, so
     * read the bounds back through the getters.
     */
    void setStart(DNode n, int offset)
    {
        startContainer = n;
        startOffset = offset;
        findCommon();
    }

    void setEnd(DNode n, int offset)
    {
        endContainer = n;
        endOffset = offset;
        findCommon();
    }

    /**
     * Sets both bounds before findCommon runs, so the common ancestor and paths are computed once
     * with both in place.
     */
    void setRange(DNode s, int s_off, DNode e, int e_off)
    {
        startContainer = s;
        startOffset = s_off;
        endContainer = e;
        endOffset = e_off;
        findCommon();
    }

    DNode getCommonAncestor()
    {
        return commonAncestorContainer;
    }

    public String toString()
    {
        if ((startContainer == null) || (endContainer == null) || (commonAncestorContainer == null))
            return null;

        // With one container the characters between the offsets are returned, e.g. offsets 2 and 5
        // on text "abcdefg" give "cde"; an element as the sole container gives null.
        if (startContainer == endContainer)
        {
            DNode n = startContainer;
            if (n instanceof DTextNode)
            {
                DTextNode tn = (DTextNode) n;
                return new String(tn.text, startOffset, endOffset - startOffset);
            }
            else
                return null;
        } else
        {
            // walk up the tree from start node till we find where we entered a node.
            // from there walk down till we get close to end node.
            // selection may start/end and any arbitrary level in the corresponding ancestor branch.
            StringBuffer sel = new StringBuffer();
            DNode n;
            // Skip children of the common ancestor up to the one on the start path; the next loop
            // then appends each visible sibling up to and including the one on the end path, and
            // appends nothing if no start-path child was found.
            for (n = commonAncestorContainer.first; n != null;)
            {
                if (pathStart.get(n) != null)
                    break;
                n = n.next;
            }

            for (; n != null;)
            {
                if (isVisible(n))
                    addToStringBuffer_r(n, sel);
                if (pathEnd.get(n) != null)
                    break;
                n = n.next;
            }
            // An empty result is reported as null, not as an empty string.
            if (sel.length() == 0)
                return null;
            else
                return sel.toString();
        }
    }

    // element ids whose content is left out of the selected text
    private boolean isVisible(DNode dNode) {
        // Nodes whose name id is listed here are treated as not visible and are skipped together
        // with their whole subtree; every other id is visible.
        int id = dNode.getNameId();
        boolean isVisible = true;
        switch  (id) {
            case 15 :
            case 57 :
            case 58 :
            case 59 :
            case 63 :
            case 70 :
            case 71 :
            case 76 :
            case 82 :
            case 86 :
                isVisible = false;
        }
        return isVisible;
    }

    /**
     * Appends n and, recursively, the parts of its subtree inside the range. Elements on the start
     * path emit only the children from the start-path child onward, elements on the end path only
     * those up to and including the end-path child, and other elements all visible children. A
     * text node that is both start and end never reaches here from toString, which handles that
     * case itself.
     */
    private final void addToStringBuffer_r(DNode n, StringBuffer sel)
    {
        if (n == null)
            return;

        // Break nodes add a single newline and no prefix, suffix or children.
        if (isBreak(n)) {
            sel.append("\n");
            return;
        }                                 

        if (isPrependBlock(n))
            sel.append(getBlockPrependChars(n));


        if (n instanceof DTextNode)
        {
            DTextNode tn = (DTextNode) n;
            if (isVisible(n)) {
                // For the start text node the tail from startOffset is appended, e.g. length 8
                // with startOffset 3 appends 5 chars; for the end text node the first endOffset
                // chars.
                if (n == startContainer)
                    sel.append(tn.text, startOffset, tn.getLength() - startOffset);
                else if (n == endContainer)
                    sel.append(tn.text, 0, endOffset);
                else
                    sel.append(tn.text);
            }
            return;
        } else
        {
            DNode t = n.first;
            if (pathStart.get(n) != null)
            {
                for (; t != null;)
                    if (pathStart.get(t) != null)
                        break;
                    else
                        t = t.next;
                for (; t != null; t = t.next)
                    if (isVisible(t))
                        addToStringBuffer_r(t, sel);
            } else if (pathEnd.get(n) != null)
            {
                for (; t != null; t = t.next)
                {
                    if (isVisible(t))
                        addToStringBuffer_r(t, sel);
                    if (pathEnd.get(t) != null)
                        break;
                }
            } else
            {
                for (; t != null; t = t.next)
                    if (isVisible(t))
                        addToStringBuffer_r(t, sel);
            }
        }
        if (isPostpendBlock(n))
            sel.append(getBlockPostpendChars(n));

    }

    /**
     * Tests each ancestor of the start container, nearest first, against the whole ancestor chain
     * of the end container, so the first match is the deepest common ancestor. If none matches,
     * the ancestor stays null and both path sets stay empty.
     */
    private final void findCommon()
    {
        pathStart.clear();
        pathEnd.clear();
        DNode n;
        commonAncestorContainer = null;
        for (n = startContainer; n != null; n = n.parent)
        {
            DNode t;
            for (t = endContainer; t != null; t = t.parent)
                if (t == n)
                    break;
            if (t == n)
            {
                commonAncestorContainer = t;
                recordPaths();
                return;
            }
        }
    }

    /**
     * Fills the path sets, then puts the bounds in order so that start comes first. startPrev and
     * endPrev end as the children of the common ancestor on each path, or null when that container
     * is the common ancestor itself.
     */
    private final void recordPaths()
    {
        if ((startContainer == null) || (endContainer == null) || (commonAncestorContainer == null))
            return;

        DNode n = startContainer;
        DNode startPrev = null;
        DNode endPrev = null;

        pathStart.put(n, n);
        for (; n != commonAncestorContainer;)
        {
            pathStart.put(n, n);
            startPrev = n;
            n = n.parent;
        }

        n = endContainer;
        pathEnd.put(n, n);

        for (; n != commonAncestorContainer;)
        {
            pathEnd.put(n, n);
            endPrev = n;
            n = n.parent;
        }

        // A path has no child of the common ancestor when its container is an ancestor of the
        // other; no sibling order can be decided then, so no swap is done.
        if (((startPrev == null) || (endPrev == null)) && (startContainer != endContainer))
            return;

        // Scan forward from the end-side child; reaching startPrev means the start lies after the
        // end. With a single container both are null, so n ends equal to startPrev and the offsets
        // decide instead.
        for (n = endPrev; n != null; n = n.next)
            if (n == startPrev)
                break;

        if ((startContainer == endContainer) && (startOffset <= endOffset))
            return;

        // Containers, offsets and path sets are swapped together so each path set keeps matching
        // its container; e.g. a start in the third child and an end in the first child of the
        // common ancestor become a start in the first and an end in the third.
        if (n == startPrev)
        {
            n = startContainer;
            startContainer = endContainer;
            endContainer = n;
            int t = startOffset;
            startOffset = endOffset;
            endOffset = t;
            HashArray t2 = pathStart;
            pathStart = pathEnd;
            pathEnd = t2;
        }
    }



    /**
     * Builds a chain of clones from the outermost ancestor below the document down to the common
     * ancestor, whose clone gets copies of the descendants isInside accepts, with text cut to the
     * offsets; null when no common ancestor is set.
     */
    public final DElement duplicateSelectedDomHierarchy()
    {
        if (commonAncestorContainer != null)
        {
            return (DElement) domRecordPaths(commonAncestorContainer);
        }
        return null;
    }

    private final DNode domRecordPaths(DNode commonAncestor)
    {
        DNode cloneParent = null;

        DNode realNode = commonAncestor;
        DNode cloneNode = null;
        cloneNode = (DNode) realNode.clone(false);

        checkNodeAndTrim(cloneNode, commonAncestor);      
        DNode ancestorClone = cloneNode;

        // Clones each ancestor in turn and links it as parent of the previous clone, stopping
        // below a DDocument or at the root, so cloneParent ends as the top of the chain.
        while (realNode.parent != null && !(realNode.parent instanceof DDocument))
        {
            cloneParent = (DNode) realNode.parent.clone(false);
            cloneNode.parent = cloneParent;
            cloneParent.appendDChild(cloneNode);
            realNode = realNode.parent;
            cloneNode = cloneNode.parent;
        }      

        //traverse children, copying them into clone hierarchy
        recordChildren_r(commonAncestor, ancestorClone);

        // Return the clone of the outermost ancestor below the document.
        return cloneParent;
    }

    /**
     * Recursion only descends into children that isInside accepts, so a rejected child is dropped
     * with its whole subtree.
     */
    private void recordChildren_r(DNode realNode, DNode cloneNode)
    {
        for (DNode child = realNode.first; child != null;child = child.next)
        {
            if (isInside(child))
            {
                DNode clone = (DNode) child.clone(false);
                checkNodeAndTrim(clone, child);
                cloneNode.appendDChild(clone);
                recordChildren_r(child, clone);
            }
        }
    }
    

    /**
     * Cuts a cloned text node to the selected characters when its source is a boundary container;
     * other nodes stay as cloned. Example: source length 10, startOffset 3 and endOffset 7 on one
     * node give 10-3-(10-7)=4 chars starting at index 3. The end cut applies only when endOffset
     * is positive.
     */
    private void checkNodeAndTrim(DNode cloneNode, DNode child)
    {
        int selectionLength = 0;
        int spos = 0; 
        if ( cloneNode instanceof DTextNode)
        {
            DTextNode textClone = (DTextNode) cloneNode;
            boolean endFound = false;
            // it can be both start & last DTextNode so deal with that
            selectionLength = ((DTextNode)child).text.length;
            if (child == startContainer )
            {
                spos = startOffset;
                selectionLength -= spos;
                endFound = true;
            }
            if (child == endContainer)
            {
                if (endOffset > 0)
                    selectionLength -= ((DTextNode) endContainer).text.length - endOffset;
                endFound = true;
            }

           if (endFound) 
           {
                char[] text = ((DTextNode)child).text;
                textClone.setData(String.copyValueOf(text,spos, selectionLength));   
           }    
        }
    }

    /**
     * Walks from n up toward the common ancestor, checking siblings at each level. If the nearest
     * preceding sibling on either path is on the start path the answer is true, and if it is on
     * the end path the answer is false. The nearest following sibling on a path gives the mirror
     * answer. Relies on recordPaths having put start before end; reaching the common ancestor, or
     * the root for nodes outside it, gives false.
     */
    public boolean isInside(DNode n)
    {
        if ((n == startContainer) || (n == endContainer))
            return true;

        for (; n != null; n = n.parent)
        {
            if (n == commonAncestorContainer)
                return false;
            DNode testNode;
            for (testNode = n.prev; testNode != null; testNode = testNode.prev)
            {
                if (pathEnd.get(testNode) != null)
                    return false;
                if (pathStart.get(testNode) != null)
                    return true;
            }

            for (testNode = n.next; testNode != null; testNode = testNode.next)
            {
                if (pathStart.get(testNode) != null)
                    return false;
                if (pathEnd.get(testNode) != null)
                    return true;
            }
        }

        return false;
    }

    /**
     * Adds a character check for the boundary containers: chrIndex must be at least startOffset in
     * the start container and below endOffset in the end container, e.g. with endOffset 5 index 4
     * is inside and 5 is not.
     */
    public boolean isInside(DNode node, int chrIndex)
    {
        boolean returnVal;
        returnVal = isInside(node);
        if (!returnVal) return false; //quick return
        if (node == startContainer && chrIndex < startOffset)
            return false;
        if (node == endContainer && (chrIndex + 1) > endOffset)
            return false;
        return true;
    }

    private boolean isBreak(DNode dNode) {
        int id = dNode.getNameId();
        boolean isBreak = false;
        switch  (id) {
            case 14 :                
                isBreak = true;
        }
        return isBreak;
    }

    /**
     * The default prefix is a newline. Id 22 gives a newline plus four spaces and id 64 gives two
     * newlines. Ids 81 and 84 give two spaces and no newline, because the buffer is cut to two
     * chars and both are overwritten.
     */
    private String getBlockPrependChars(DNode node) {
        int id = node.getNameId();
        StringBuffer returnVal = new StringBuffer("\n"); //default prefix for block elements.
        switch  (id) {
            case 22 :
                         returnVal.append("    ");
                         break;
            case 64 :
                        returnVal.append("\n");
                        break;
            case 81 :
            case 84 :
                        returnVal.setLength(2);
                        returnVal.setCharAt(0, ' ');
                        returnVal.setCharAt(1, ' ');
        }
        return returnVal.toString();
    }

    /**
     * The default suffix is a newline; ids 81 and 84 get a single space instead.
     */
    private String getBlockPostpendChars(DNode node) {
        StringBuffer returnVal = new StringBuffer("\n"); //default suffix for block elements.
        int id = node.getNameId();
        switch  (id) {
            case 81 :
            case 84 :
                        returnVal.setLength(1);
                        returnVal.setCharAt(0, ' ');
        }
        return returnVal.toString();
    }

    /**
     * The prefix and suffix id sets differ, e.g. 22 and 64 get only a prefix and 87 only a suffix.
     */
    private boolean isPrependBlock(DNode dNode) {
        int id = dNode.getNameId();
        boolean isBlock = false;
        switch  (id) {
            case 22 :
            case 26 :
            case 28 :
            case 32 :
            case 35 :
            case 36 :
            case 37 :
            case 38 :
            case 39 :
            case 40 :
            case 42 :
            case 64 :
            case 66 :
                isBlock = true;
        }
        return isBlock;
    }

    private boolean isPostpendBlock(DNode dNode) {
        int id = dNode.getNameId();
        boolean isBlock =  false;
        switch  (id) {
            case 26 :
            case 32 :
            case 35 :
            case 36 :
            case 37 :
            case 38 :
            case 39 :
            case 40 :
            case 42 :
            case 66 :
            case 81 :
            case 84 :
            case 87 :
                isBlock =  true;
        }
        return isBlock;
    }

    /**
     * Getters report the bounds after any swap done by recordPaths, so the start may be the node
     * that was passed to setEnd.
     */
    public DNode getStartContainer() {
        return startContainer;
    }


    public DNode getEndContainer() {
        return endContainer;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

}
