/*
 * Maps namespace URIs, element tag names and attribute names to small integer ids and back, for
 * the html4 DOM code. Namespaces get ids in the order they are registered: six fixed ones are set
 * up by the constructor, and any further ones are added on first lookup. HTML tag names resolve
 * through the static HTMLTagMatcher tables, which ignore ASCII letter case and never add ids; tag
 * names in other namespaces get new ids from 96 upward, from one counter shared by all namespaces.
 * Attribute names in the HTML namespace first go through the built-in getAttrIdHTML lookup, which
 * gives ids 1 to 123, and every other attribute name gets an id from 124 upward on first lookup
 * and keeps it afterward. The reverse methods split on the same 96 and 124 boundaries to choose
 * between the built-in tables and the per-instance arrays.
 */
package ice.pilots.html4;

import ice.dombase.NamesBase;
import ice.storm.StormBase;
import ice.util.alg.CharKit;

import java.util.Hashtable;

/**
 * Tag ids below 96 and attribute ids below 124 are fixed and shared by every instance. Higher ids,
 * and namespaces beyond the first six, are handed out per instance, so the same name may get
 * different ids in two Names objects.
 */
public class Names extends NamesBase {

    /**
     * Each constant equals the index the constructor gives its namespace in nsArray, because the
     * six are registered in exactly this order starting from numNamespaces 0; reordering the
     * constructor would break that match.
     */
    public static final int NS_GLOBAL = 0;
    public static final int NS_XML = 1;
    public static final int NS_XMLNS = 2;
    public static final int NS_HTML = 3;
    public static final int NS_XSL = 4;
    public static final int NS_MSIE_PLANET = 5;

    /**
     * Keyed by namespace URI; several alias URIs point at the same Namespace object, so they all
     * yield one id.
     */
    private Hashtable nsHash;
    /**
     * Indexed by namespace id, holding each Namespace once under its primary name; only the first
     * numNamespaces slots are filled.
     */
    private Namespace[] nsArray;

    /**
     * Static, case-insensitive lookup from an HTML element name to its tag id. Names are stored
     * uppercased and grouped by length, so a lookup only compares against names of the same
     * length. The tables are filled once by the static initializer when the class is first used,
     * are shared by all Names instances, and are only read afterward.
     */
    private final static class HTMLTagMatcher {
        /**
         * Longest name the matcher holds; lookups with longer names return -1 at once without
         * scanning.
         */
        private static final int MAX_TAG_LENGTH = 10;
        /**
         * For each length, the indexes into tags of the names of that length, in the order they
         * were added; each length has room for 19 names.
         */
        private static int [][] tagIndexesByLen = 
            new int[MAX_TAG_LENGTH+1][19];
        /**
         * How many entries of each row of tagIndexesByLen are in use.
         */
        private static int [] tagCountByLen = new int[MAX_TAG_LENGTH+1]; 
        /**
         * Stored uppercase names. addTag replaces a row with the caller's array, so a row's length
         * is the name's length, not MAX_TAG_LENGTH.
         */
        private static char[][] tags = new char[100][MAX_TAG_LENGTH];
        /**
         * The tag id returned when the name at the same index of tags matches.
         */
        private static int [] htmlAttrId = new int[100];
        /**
         * Next free slot in tags and htmlAttrId. Slot 0 is never filled because the count starts
         * at 1. The initializer adds at most 98 names (94 from the loop plus 4 aliases), so the
         * 100 slots are enough.
         */
        private static int tagCount = 1;

        static {

            // create a special list for the most frequently
            // used element tags. This will give them a slight
            // performance advantage when try to match tags.

            int[] commonTagIds = new int[] { 1, 81, 14,
                    26, 79, 31, 73, 46 };
            // matchAttrIdForTag scans a length bucket front to back and returns on the first hit,
            // so the names added here are found after the fewest comparisons.
            for (int ctr1 = 0; ctr1 < commonTagIds.length; ctr1++) {
                String tagName = tagsPre[commonTagIds[ctr1]];
                // toCharArray returns a fresh array, which matters because addTag uppercases it in
                // place and then keeps it as the stored name.
                char[] tag = tagName.toCharArray(); 
                addTag(tag, commonTagIds[ctr1]);
            }
            // Registers every built-in id below 96 under its name in tagsPre. Names that
            // were already added above are ignored by addTag.
            for(int i = 1; i < 96; i++) {
				// Id 92 is skipped, so no name resolves to 92 through this matcher.
				if( i == 92 ) 
					continue;

                String tagName = tagsPre[i];
                char[] tag = tagName.toCharArray();
                addTag(tag, i);
            }

            // extra spellings mapped onto existing tag ids
            char tag[] = {'E', 'M', 'B', 'E', 'D'};
            // These run after the built-in loop, so each alias takes effect only if its spelling
            // does not already resolve to some id.
            addTag(tag, 45);

            char commentTag[] = {'C', 'O', 'M', 'M', 'E', 'N', 'T'};
            // Three spellings here share id 58, so getTagName(58) still returns only the single
            // tagsPre entry; the spelling used in the source is lost once it becomes an id.
            addTag(commentTag, 58);

            char noEmbedTag[] = {'N', 'O', 'E', 'M', 'B', 'E', 'D'};
            addTag(noEmbedTag, 58);

            char xmpTag[] = {'X', 'M', 'P'};
            addTag(xmpTag, 58);
        }

        private static void printTagNameArrays() {
            for (int lenCtr = 1 ; lenCtr < (MAX_TAG_LENGTH + 1); lenCtr++) {
                int numTags = tagCountByLen[lenCtr];
                for (int tagCtr = 0; tagCtr < numTags; tagCtr++) {
                    int attrIdx = tagIndexesByLen[lenCtr][tagCtr]; 
                    char[] attr = tags[attrIdx];
                    int attrId = htmlAttrId[attrIdx];
                }
			}
		}

        /**
         * Uppercases the ASCII lowercase letters of tag in place, then appends it to the tables
         * under anHtmlAttrId unless the name already matches, so the first registration of a
         * spelling wins. The array itself is kept, not copied, so callers must not reuse it.
         */
        private static final void addTag(char[] tag, int anHtmlAttrId) {
            for (int ctr0 = 0; ctr0 < tag.length; ctr0++) {
                // 96 and 123 bound the range 'a' to 'z', and subtracting 32 gives the matching
                // uppercase letter, so "embed" is stored as "EMBED". Other characters, such as '-'
                // or digits, are left as they are.
                if (tag[ctr0] > 96 && tag[ctr0] < 123) {
                    tag[ctr0] += -32;
                }
            }
            if (matchAttrIdForTag(tag, 0, tag.length) != -1) {
                // if we already have a match then 
                // we don't want to add this again
                // (multiple matches would screw up our
                // matcher), so this add request is ignored

                return;
            }
            // The name goes into slot tagCount, that slot is appended to its length's bucket and
            // linked to its id, and then the bucket count and tagCount advance so the next add
            // uses fresh positions.
            int length = tag.length;

            tags[tagCount] = tag; 
            tagIndexesByLen[length][tagCountByLen[length]] = tagCount;
            htmlAttrId[tagCount] = anHtmlAttrId;
            tagCountByLen[length]++;
            tagCount++;
        }


        /**
         * Returns the tag id for the length characters of tag starting at offset, or -1 when the
         * length is out of range or no stored name of that length matches. The input is not
         * modified, because each character is folded to uppercase in a local before comparing. For
         * example "XmP" with offset 0 and length 3 is compared as "XMP" and gives the id
         * registered for that spelling, which is 58 unless tagsPre already holds the name.
         */
        public static final int matchAttrIdForTag(char[] tag, 
                int offset, int length) {
            boolean isMatch;
            int attrCtr = 0;

            // Besides rejecting names that cannot be stored, this keeps length a valid row index
            // for tagCountByLen and tagIndexesByLen; an empty name therefore returns -1.
            if (length < 1 || length > MAX_TAG_LENGTH) {
                return -1;
            }
            for ( ; attrCtr < tagCountByLen[length]; attrCtr++) {
                int attrIdx = tagIndexesByLen[length][attrCtr]; 
                char[] attr = tags[attrIdx];
                isMatch = true;
                for (int i = 0; i < length; i++) {
                    // Reads relative to offset, so a name can be matched straight out of a larger
                    // parser buffer without being copied into a String.
                    char c = tag[offset + i];
                    if (c > 96 && c < 123) {
                        c += -32;
                    }
                    if (c != attr[i]) {
                        isMatch = false;
                        break;
                    }
                }
                // addTag refuses duplicate spellings, so the first match is the only one.
                if (isMatch) {
                    return htmlAttrId[attrIdx];
                }
            }
            return -1;
        }
    }

    /**
     * Number of namespaces registered so far, which is also the id the next new namespace
     * receives; this is six after construction.
     */
    private int numNamespaces = 0;
    /**
     * Namespace id and name of each dynamically assigned tag, indexed by tag id minus 96; getTagId
     * grows the arrays by doubling.
     */
    private int[] tagNS = new int[16];
    private String[] tagName = new String[16];


    /**
     * Same layout for dynamically assigned attributes, indexed by attribute id minus 124.
     */
    private int[] attrNS = new int[16];
    private String[] attrName = new String[16];

    /**
     * Next tag id to hand out; the constructor raises it to 96 so that dynamic ids start above the
     * built-in ones.
     */
    private int numTags = 0;
    /**
     * Next attribute id to hand out; the constructor raises it to 124, one past the highest
     * built-in attribute id, 123.
     */
    private int numAttrs = 0;

    /**
     * nsArray starts with room for 16 namespaces and is grown by getNamespace. Six are registered here.
     */
    public Names() {
        nsHash = new Hashtable();
        nsArray = new Namespace[16];

        Namespace sp;
        // Each namespace is put in the hash under its URI and in nsArray at index numNamespaces,
        // which then advances; the id passed in matches that index only because the calls run in
        // constant order.
        sp = new Namespace("", NS_GLOBAL);
        nsHash.put(sp.name, sp);
        nsArray[numNamespaces++] = sp;

        sp = new Namespace("http://www.w3.org/XML/1998/namespace", NS_XML);
        nsHash.put(sp.name, sp);
        nsArray[numNamespaces++] = sp;

        sp = new Namespace("http://www.w3.org/2000/xmlns/", NS_XMLNS);
        nsHash.put(sp.name, sp);
        nsArray[numNamespaces++] = sp;

        sp = new Namespace("http://www.w3.org/TR/REC-html40", NS_HTML);
        nsHash.put(sp.name, sp);

        // the XHTML namespace variants all map onto the HTML namespace
        nsHash.put("http://www.w3.org/TR/xhtml1", sp);
        nsHash.put("http://www.w3.org/1999/xhtml", sp);
        nsHash.put("http://www.w3.org/Profiles/XHTML-transitional", sp);
        nsHash.put("http://www/w3/org/TR/xhtml1", sp);
        // The namespace is stored once in nsArray although it is hashed under five URIs, so
        // getNamespace(int) maps every alias back to the primary URI.
        nsArray[numNamespaces++] = sp;
        // Set here, after the fields' own zero initializers have run, so that every tag id handed
        // out later is at least 96 and every attribute id is above the built-in range 1 to 123.
        numTags = 96;
        numAttrs = 124;

        // XSL is registered under two URIs, which share one id.
        sp = new Namespace("http://www.w3.org/1999/XSL/Transform", NS_XSL);
        nsHash.put(sp.name, sp);
        nsHash.put("http://www.w3.org/TR/WD-xsl", sp);
        nsArray[numNamespaces++] = sp;

        // This is the last fixed namespace; after it numNamespaces is 6, so the first namespace
        // added by getNamespace gets id 6.
        sp = new Namespace("nowhere:nothing", NS_MSIE_PLANET);
        nsHash.put(sp.name, sp);
        nsArray[numNamespaces++] = sp;

    }

    /**
     * Returns the next tag id that getTagId would assign: 96 after construction, plus one for each
     * distinct tag name added in a non-HTML namespace. HTML lookups never change it.
     */
    public int getNumTags() {
        return numTags;
    }

    /**
     * Returns the id for a namespace URI and registers the URI with the next free id the first
     * time it is seen. Matching is exact string equality, so URIs that differ only in case or in a
     * trailing slash get separate ids.
     */
    public int getNamespace(String namespace) {
        Namespace sp = (Namespace)nsHash.get(namespace);
        if (sp == null) {
            sp = new Namespace(namespace, numNamespaces);
            nsHash.put(namespace, sp);
            // nsArray is full when numNamespaces reaches its length; doubling it, for example from
            // 16 to 32, keeps the store at index numNamespaces in bounds.
            if (numNamespaces == nsArray.length) {
                Namespace[] grownNs = new Namespace[nsArray.length * 2];
                System.arraycopy(nsArray, 0, grownNs, 0, nsArray.length);
                nsArray = grownNs;
            }
            nsArray[numNamespaces++] = sp;
        }
        return sp.id;
    }

    /**
     * Builds a String from the buffer slice and defers to the String overload.
     */
    public int getNamespace(char[] ch, int offset, int length) {
        return getNamespace(new String(ch, offset, length));
    }

    /**
     * Returns the primary URI stored in the Namespace, not necessarily the one used to look it up;
     * the XHTML alias URIs, for instance, come back as the HTML namespace's primary URI. The id
     * must be below numNamespaces.
     */
    public String getNamespace(int id) {
        return nsArray[id].name;
    }

    /**
     * Returns the tag id for name in the given namespace. In the HTML namespace the static matcher
     * is used, which ignores ASCII case and returns -1 for unknown names without adding anything.
     * In any other namespace the name is looked up case-sensitively in that namespace's own
     * tagsHash and, if absent, gets the next id from the shared numTags counter.
     */
    public int getTagId(int namespaceId, String name) {
        if (namespaceId == NS_HTML) {
            char [] cc = name.toCharArray();
            return HTMLTagMatcher.matchAttrIdForTag(cc, 0, cc.length);
        }
        Namespace sp = nsArray[namespaceId];
        Integer tagId = (Integer)sp.tagsHash.get(name);
        if (tagId == null) {
            // The counter is shared by all namespaces: if the first new XSL tag gets 96, then a
            // first new tag in another namespace gets 97, and the same name in two namespaces gets
            // two ids.
            tagId = new Integer(numTags);
            sp.tagsHash.put(name, tagId);

            // Slot numTags - 96 is about to be written. When it equals the array length both
            // parallel arrays are full, for example at numTags 112 with the initial 16 slots, so
            // they are doubled together to keep their indexes aligned.
            if (numTags - 96 == tagNS.length) {
                int[] grownNs = new int[tagNS.length*2];
                String[] grownTagNames = new String[tagName.length * 2];
                System.arraycopy(tagNS, 0, grownNs, 0, tagNS.length); 
                System.arraycopy(tagName, 0, grownTagNames, 0, tagName.length); 
                tagNS = grownNs;
                tagName = grownTagNames;
            }
            // These entries let getTagName, getTagNamespaceId and getTagNamespaceURI resolve the
            // id later.
            tagNS[numTags - 96] = sp.id;
            tagName[numTags - 96] = name;
            numTags++;
        }
        return tagId.intValue();
    }


    /**
     * Same as the String overload, except that the HTML path matches directly in the buffer slice
     * and builds no String.
     */
    public int getTagId(int namespaceId, char[] ch, int offset, int length) {
        if (namespaceId == NS_HTML) {
            return HTMLTagMatcher.matchAttrIdForTag(ch, offset, length);
        }
        return getTagId(namespaceId, new String(ch, offset, length));
    }

    /**
     * Ids below 96 come from the shared tagsPre table, and others come from this instance's
     * tagName array at tagId - 96.
     */
    public String getTagName(int tagId) {
        if (tagId < 96) {
            return tagsPre[tagId];
        } else {
            return tagName[tagId - 96];
        }
    }

    /**
     * Every id below 96 counts as HTML. getTagId never allocates ids in the HTML namespace, so
     * every id from 96 up belongs to another namespace, which is read from tagNS.
     */
    public int getTagNamespaceId(int tagId) {
        if (tagId < 96) {
            return NS_HTML;
        } else {
            return tagNS[tagId - 96];
        }
    }

    /**
     * Resolves the namespace id the same way getTagNamespaceId does and returns that namespace's
     * primary URI.
     */
    public String getTagNamespaceURI(int tagId) {
        if (tagId < 96) {
            return getNamespace(NS_HTML);
        } else {
            int nsId = tagNS[tagId - 96];
            return getNamespace(nsId);
        }
    }

  
    /**
     * Returns the attribute id for name. In the HTML namespace the name is first folded with
     * CharKit.toLowerCase and checked against the built-in names, and a nonzero result is returned
     * at once. Otherwise, and in every other namespace, the namespace's attrsHash gives the id,
     * and a name not seen before gets the next id from the shared numAttrs counter. So unlike
     * tags, unknown HTML attribute names do get new ids.
     */
    public int getAttrId(int namespaceId, String name) {
        Namespace sp = nsArray[namespaceId];
        if (namespaceId == NS_HTML) {
            // The folded name is also what gets hashed and stored below, so HTML attribute names
            // are kept in their folded form.
            name = CharKit.toLowerCase(name);
            int id = getAttrIdHTML(name);
            // 0 means no built-in match; built-in ids run from 1 to 123.
            if (id != 0) {
                return id;
            }
        }
        Integer attrId = (Integer)sp.attrsHash.get(name);

        if (attrId == null) {
            // For example, the first unknown name, "foo" in the HTML namespace, gets 124 and is
            // stored at attrNS[0] and attrName[0]; getAttrName(124) then returns "foo" and
            // getAttrNamespaceId(124) returns NS_HTML.
            attrId = new Integer(numAttrs);
            sp.attrsHash.put(name, attrId);

            // Same doubling as for tags: at numAttrs 140, with the initial 16 slots, both arrays
            // grow to 32.
            if (numAttrs - 124 == attrNS.length) {
                int[] grownNs = new int[attrNS.length*2];
                String[] grownAttrNames = new String[attrName.length * 2];
                System.arraycopy(attrNS, 0, grownNs, 0, attrNS.length); 
                System.arraycopy(attrName, 0, grownAttrNames, 0, attrName.length); 
                attrNS = grownNs;
                attrName = grownAttrNames;
            }
            attrNS[numAttrs - 124] = sp.id;
            attrName[numAttrs - 124] = name;
            numAttrs++;
        }
        return attrId.intValue();
    }

    /**
     * Always builds a String, because both branches of the String overload work on Strings.
     */
    public int getAttrId(int namespaceId, char[] ch, int offset, int length) {
        return getAttrId(namespaceId, new String(ch, offset, length));
    }

    //////////////////////////////////////////////////////////////////////////
    private String do_getAttrName(int attrId) {
        // Reverse of getAttrIdHTML: each case returns the name that getAttrIdHTML maps to that id,
        // so the two must be edited together.
        switch (attrId) {
        case 1 :
            return "abbr";
        case 2 :
            return "accept-charset";
        case 3 :
            return "accept";
        case 4 :
            return "accesskey";
        case 5 :
            return "action";
        case 6 :
            return "align";
        case 7 :
            return "alink";
        case 8 :
            return "alt";
        case 9 :
            return "archive";
        case 10 :
            return "axis";
        case 11 :
            return "background";
        case 12 :
            return "bgcolor";
        case 13 :
            return "border";
        case 14 :
            return "cellpadding";
        case 15 :
            return "cellspacing";
        case 16 :
            return "char";
        case 17 :
            return "charoff";
        case 18 :
            return "charset";
        case 19 :
            return "checked";
        case 20 :
            return "cite";
        case 21 :
            return "class";
        case 22 :
            return "classid";
        case 23 :
            return "clear";
        case 24 :
            return "code";
        case 25 :
            return "codebase";
        case 26 :
            return "codetype";
        case 27 :
            return "color";
        case 28 :
            return "cols";
        case 29 :
            return "colspan";
        case 30 :
            return "compact";
        case 31 :
            return "content";
        case 32 :
            return "coords";
        case 33 :
            return "data";
        case 34 :
            return "datetime";
        case 35 :
            return "declare";
        case 36 :
            return "defer";
        case 37 :
            return "dir";
        case 38 :
            return "disabled";
        case 39 :
            return "enctype";
        case 40 :
            return "face";
        case 41 :
            return "for";
        case 42 :
            return "frame";
        case 43 :
            return "frameborder";
        case 44 :
            return "headers";
        case 45 :
            return "height";
        case 46 :
            return "href";
        case 47 :
            return "hreflang";
        case 48 :
            return "hspace";
        case 49 :
            return "http-equiv";
        case 50 :
            return "id";
        case 51 :
            return "ismap";
        case 52 :
            return "label";
        case 53 :
            return "lang";
        case 54 :
            return "language";
        case 55 :
            return "link";
        case 56 :
            return "longdesc";
        case 57 :
            return "marginheight";
        case 58 :
            return "marginwidth";
        case 59 :
            return "maxlength";
        case 60 :
            return "media";
        case 61 :
            return "method";
        case 62 :
            return "multiple";
        case 63 :
            return "name";
        case 64 :
            return "nohref";
        case 65 :
            return "noresize";
        case 66 :
            return "noshade";
        case 67 :
            return "nowrap";
        case 68 :
            return "object";
        case 69 :
            return "onblur";
        case 70 :
            return "onchange";
        case 71 :
            return "onclick";
        case 72 :
            return "ondblclick";
        case 73 :
            return "onfocus";
        case 74 :
            return "onkeydown";
        case 75 :
            return "onkeypress";
        case 76 :
            return "onkeyup";
        case 77 :
            return "onload";
        case 78 :
            return "onmousedown";
        case 79 :
            return "onmousemove";
        case 80 :
            return "onmouseout";
        case 81 :
            return "onmouseover";
        case 82 :
            return "onmouseup";
        case 83 :
            return "onreset";
        case 84 :
            return "onselect";
        case 85 :
            return "onsubmit";
        case 86 :
            return "onunload";
        case 87 :
            return "profile";
        case 88 :
            return "prompt";
        case 89 :
            return "readonly";
        case 90 :
            return "rel";
        case 91 :
            return "rev";
        case 92 :
            return "rows";
        case 93 :
            return "rowspan";
        case 94 :
            return "rules";
        case 95 :
            return "scheme";
        case 96 :
            return "scope";
        case 97 :
            return "scrolling";
        case 98 :
            return "selected";
        case 99 :
            return "shape";
        case 100 :
            return "size";
        case 101 :
            return "span";
        case 102 :
            return "src";
        case 103 :
            return "standby";
        case 104 :
            return "start";
        case 105 :
            return "style";
        case 106 :
            return "summary";
        case 107 :
            return "tabindex";
        case 108 :
            return "target";
        case 109 :
            return "text";
        case 110 :
            return "title";
        case 111 :
            return "type";
        case 112 :
            return "usemap";
        case 113 :
            return "valign";
        case 114 :
            return "value";
        case 115 :
            return "valuetype";
        case 116 :
            return "version";
        case 117 :
            return "vlink";
        case 118 :
            return "vspace";
        case 119 :
            return "width";
        case 120 :
            return "event";
        case 121 :
            return "onhelp";
        case 122 :
            return "oncontextmenu";
        case 123 :
            return "onresize";
        }
        // Any id outside 1 to 123 gives null, which getAttrName takes as the signal to use the
        // dynamic table.
        return null;
    }
    /**
     * Built-in ids resolve through the switch, and ids from 124 up resolve through attrName at
     * attrId - 124; for example, 124 reads attrName[0].
     */
    public String getAttrName(int attrId) {
        String s = do_getAttrName(attrId);
        return s == null ? attrName[attrId - 124] : s;
    }

    /**
     * Ids below 124 are the built-in HTML attributes and report the HTML namespace's primary URI;
     * larger ids report the URI of the namespace recorded when the id was assigned.
     */
    public String getAttrNamespaceURI(int attrId) {
        if (attrId < 124) {
            return nsArray[NS_HTML].name;
        } else {
            int nsId = attrNS[attrId - 124];
            return getNamespace(nsId);
        }
    }

    /**
     * Same split as getAttrNamespaceURI, returning the namespace id instead of its URI.
     */
    public int getAttrNamespaceId(int attrId) {
        if (attrId < 124) {
            return NS_HTML;
        } else {
            int nsId = attrNS[attrId - 124];
            return nsId;
        }
    }

    /**
     * Returns the names field of the object that StormData.get returns for this storm.
     */
    public static Names getInstance(StormBase storm) {
        return StormData.get(storm).names;
    }

    /**
     * One registered namespace: its primary URI, its id, and the per-namespace tables that
     * getTagId and getAttrId use to map tag and attribute names to ids.
     */
    private static class Namespace {
        String name;
        int id;
        Namespace(String name, int id) {
            this.name = name;
            this.id = id;
        }

        /**
         * Never consulted for the HTML namespace, whose tags go through HTMLTagMatcher instead.
         */
        Hashtable tagsHash = new Hashtable();
        /**
         * For the HTML namespace this holds only names that are not built-in attributes.
         */
        Hashtable attrsHash = new Hashtable();
    }

    /**
     * Returns the built-in id (1 to 123) of an attribute name, or 0 when the name is not one of
     * them. It expects a lowercase name, because every expected name is lowercase and the final
     * comparison is exact.
     */
    private static int getAttrIdHTML(String s) {
        // Local constants naming each id; their values must stay in step with the cases in
        // do_getAttrName.
        final int Id_ABBR = 1;
        final int Id_ACCEPT_CHARSET = 2;
        final int Id_ACCEPT = 3;
        final int Id_ACCESSKEY = 4;
        final int Id_ACTION = 5;
        final int Id_ALIGN = 6;
        final int Id_ALINK = 7;
        final int Id_ALT = 8;
        final int Id_ARCHIVE = 9;
        final int Id_AXIS = 10;
        final int Id_BACKGROUND = 11;
        final int Id_BGCOLOR = 12;
        final int Id_BORDER = 13;
        final int Id_CELLPADDING = 14;
        final int Id_CELLSPACING = 15;
        final int Id_CHAR = 16;
        final int Id_CHAROFF = 17;
        final int Id_CHARSET = 18;
        final int Id_CHECKED = 19;
        final int Id_CITE = 20;
        final int Id_CLASS = 21;
        final int Id_CLASSID = 22;
        final int Id_CLEAR = 23;
        final int Id_CODE = 24;
        final int Id_CODEBASE = 25;
        final int Id_CODETYPE = 26;
        final int Id_COLOR = 27;
        final int Id_COLS = 28;
        final int Id_COLSPAN = 29;
        final int Id_COMPACT = 30;
        final int Id_CONTENT = 31;
        final int Id_COORDS = 32;
        final int Id_DATA = 33;
        final int Id_DATETIME = 34;
        final int Id_DECLARE = 35;
        final int Id_DEFER = 36;
        final int Id_DIR = 37;
        final int Id_DISABLED = 38;
        final int Id_ENCTYPE = 39;
        final int Id_FACE = 40;
        final int Id_FOR = 41;
        final int Id_FRAME = 42;
        final int Id_FRAMEBORDER = 43;
        final int Id_HEADERS = 44;
        final int Id_HEIGHT = 45;
        final int Id_HREF = 46;
        final int Id_HREFLANG = 47;
        final int Id_HSPACE = 48;
        final int Id_HTTP_EQUIV = 49;
        final int Id_ID = 50;
        final int Id_ISMAP = 51;
        final int Id_LABEL = 52;
        final int Id_LANG = 53;
        final int Id_LANGUAGE = 54;
        final int Id_LINK = 55;
        final int Id_LONGDESC = 56;
        final int Id_MARGINHEIGHT = 57;
        final int Id_MARGINWIDTH = 58;
        final int Id_MAXLENGTH = 59;
        final int Id_MEDIA = 60;
        final int Id_METHOD = 61;
        final int Id_MULTIPLE = 62;
        final int Id_NAME = 63;
        final int Id_NOHREF = 64;
        final int Id_NORESIZE = 65;
        final int Id_NOSHADE = 66;
        final int Id_NOWRAP = 67;
        final int Id_OBJECT = 68;
        final int Id_ONBLUR = 69;
        final int Id_ONCHANGE = 70;
        final int Id_ONCLICK = 71;
        final int Id_ONDBLCLICK = 72;
        final int Id_ONFOCUS = 73;
        final int Id_ONKEYDOWN = 74;
        final int Id_ONKEYPRESS = 75;
        final int Id_ONKEYUP = 76;
        final int Id_ONLOAD = 77;
        final int Id_ONMOUSEDOWN = 78;
        final int Id_ONMOUSEMOVE = 79;
        final int Id_ONMOUSEOUT = 80;
        final int Id_ONMOUSEOVER = 81;
        final int Id_ONMOUSEUP = 82;
        final int Id_ONRESET = 83;
        final int Id_ONSELECT = 84;
        final int Id_ONSUBMIT = 85;
        final int Id_ONUNLOAD = 86;
        final int Id_PROFILE = 87;
        final int Id_PROMPT = 88;
        final int Id_READONLY = 89;
        final int Id_REL = 90;
        final int Id_REV = 91;
        final int Id_ROWS = 92;
        final int Id_ROWSPAN = 93;
        final int Id_RULES = 94;
        final int Id_SCHEME = 95;
        final int Id_SCOPE = 96;
        final int Id_SCROLLING = 97;
        final int Id_SELECTED = 98;
        final int Id_SHAPE = 99;
        final int Id_SIZE = 100;
        final int Id_SPAN = 101;
        final int Id_SRC = 102;
        final int Id_STANDBY = 103;
        final int Id_START = 104;
        final int Id_STYLE = 105;
        final int Id_SUMMARY = 106;
        final int Id_TABINDEX = 107;
        final int Id_TARGET = 108;
        final int Id_TEXT = 109;
        final int Id_TITLE = 110;
        final int Id_TYPE = 111;
        final int Id_USEMAP = 112;
        final int Id_VALIGN = 113;
        final int Id_VALUE = 114;
        final int Id_VALUETYPE = 115;
        final int Id_VERSION = 116;
        final int Id_VLINK = 117;
        final int Id_VSPACE = 118;
        final int Id_WIDTH = 119;
        final int Id_EVENT = 120;
        final int Id_ONHELP = 121;
        final int Id_ONCONTEXTMENU = 122;
        final int Id_ONRESIZE = 123;

        // 0 stays the result for any name whose length or probed characters pick no candidate,
        // including the empty string.
        int id = 0;
        String expectedName = null;
        int ch;
        // The name's length picks a group, and then one or a few characters, at positions that
        // tell that group's names apart, pick at most one candidate, which the full comparison at
        // the end confirms. For example "onload" has length 6, charAt(0) 'o' and charAt(5) 'd', so
        // the candidate is "onload" and the result is 77.
        switch (s.length()) {
        case 2:
            if (s.charAt(0) == 'i') {
                if (s.charAt(1) == 'd') {
                    expectedName = "id"; id = Id_ID;
                }
            }
            break;
        case 3:
            switch (s.charAt(0)) {
            case 'a':
                if (s.charAt(2) == 't') {
                    if (s.charAt(1) == 'l') {
                        expectedName = "alt"; id = Id_ALT;
                    }
                }
                break;
            case 'd':
                if (s.charAt(2) == 'r') {
                    if (s.charAt(1) == 'i') {
                        expectedName = "dir"; id = Id_DIR;
                    }
                }
                break;
            case 'f':
                if (s.charAt(2) == 'r') {
                    if (s.charAt(1) == 'o') {
                        expectedName = "for"; id = Id_FOR;
                    }
                }
                break;
            case 'r':
                ch = s.charAt(2);
                if (ch == 'l') {
                    if (s.charAt(1) == 'e') {
                        expectedName = "rel"; id = Id_REL;
                    }
                }
                else if (ch == 'v') {
                    if (s.charAt(1) == 'e') {
                        expectedName = "rev"; id = Id_REV;
                    }
                }
                break;
            case 's':
                if (s.charAt(2) == 'c') {
                    if (s.charAt(1) == 'r') {
                        expectedName = "src"; id = Id_SRC;
                    }
                }
                break;
            }
            break;
        case 4:
            // Four-letter names are split mostly by their third character; where two share it, as
            // "char" and "span" share 'a', further characters decide.
            switch (s.charAt(2)) {
            case 'a':
                ch = s.charAt(0);
                if (ch == 'c') {
                    if (s.charAt(3) == 'r') {
                        if (s.charAt(1) == 'h') {
                            expectedName = "char"; id = Id_CHAR;
                        }
                    }
                }
                else if (ch == 's') {
                    if (s.charAt(3) == 'n') {
                        if (s.charAt(1) == 'p') {
                            expectedName = "span"; id = Id_SPAN;
                        }
                    }
                }
                break;
            case 'b':
                // Single-candidate branches check nothing more here: a name such as "xxbx" reaches
                // "abbr" as its candidate and is rejected by the final comparison.
                expectedName = "abbr"; id = Id_ABBR; break;
            case 'c':
                expectedName = "face"; id = Id_FACE; break;
            case 'd':
                expectedName = "code"; id = Id_CODE; break;
            case 'e':
                expectedName = "href"; id = Id_HREF; break;
            case 'i':
                expectedName = "axis"; id = Id_AXIS; break;
            case 'l':
                expectedName = "cols"; id = Id_COLS; break;
            case 'm':
                expectedName = "name"; id = Id_NAME; break;
            case 'n':
                ch = s.charAt(1);
                if (ch == 'a') {
                    if (s.charAt(0) == 'l') {
                        if (s.charAt(3) == 'g') {
                            expectedName = "lang"; id = Id_LANG;
                        }
                    }
                }
                else if (ch == 'i') {
                    if (s.charAt(0) == 'l') {
                        if (s.charAt(3) == 'k') {
                            expectedName = "link"; id = Id_LINK;
                        }
                    }
                }
                break;
            case 'p':
                expectedName = "type"; id = Id_TYPE; break;
            case 't':
                ch = s.charAt(0);
                if (ch == 'c') {
                    if (s.charAt(3) == 'e') {
                        if (s.charAt(1) == 'i') {
                            expectedName = "cite"; id = Id_CITE;
                        }
                    }
                }
                else if (ch == 'd') {
                    if (s.charAt(3) == 'a') {
                        if (s.charAt(1) == 'a') {
                            expectedName = "data"; id = Id_DATA;
                        }
                    }
                }
                break;
            case 'w':
                expectedName = "rows"; id = Id_ROWS; break;
            case 'x':
                expectedName = "text"; id = Id_TEXT; break;
            case 'z':
                expectedName = "size"; id = Id_SIZE; break;
            }
            break;
        case 5:
            switch (s.charAt(0)) {
            case 'a':
                ch = s.charAt(4);
                if (ch == 'k') {
                    expectedName = "alink"; id = Id_ALINK;
                }
                else if (ch == 'n') {
                    expectedName = "align"; id = Id_ALIGN;
                }
                break;
            case 'c':
                ch = s.charAt(2);
                if (ch == 'a') {
                    expectedName = "class"; id = Id_CLASS;
                }
                else if (ch == 'e') {
                    expectedName = "clear"; id = Id_CLEAR;
                }
                else if (ch == 'l') {
                    expectedName = "color"; id = Id_COLOR;
                }
                break;
            case 'd':
                expectedName = "defer"; id = Id_DEFER; break;
            case 'e':
                expectedName = "event"; id = Id_EVENT; break;
            case 'f':
                expectedName = "frame"; id = Id_FRAME; break;
            case 'i':
                expectedName = "ismap"; id = Id_ISMAP; break;
            case 'l':
                expectedName = "label"; id = Id_LABEL; break;
            case 'm':
                expectedName = "media"; id = Id_MEDIA; break;
            case 'r':
                expectedName = "rules"; id = Id_RULES; break;
            case 's':
                ch = s.charAt(1);
                if (ch == 'c') {
                    expectedName = "scope"; id = Id_SCOPE;
                }
                else if (ch == 'h') {
                    expectedName = "shape"; id = Id_SHAPE;
                }
                else if (ch == 't') {
                    ch = s.charAt(4);
                    if (ch == 'e') {
                        if (s.charAt(2) == 'y') {
                            if (s.charAt(3) == 'l') {
                                expectedName = "style"; id = Id_STYLE;
                            }
                        }
                    }
                    else if (ch == 't') {
                        if (s.charAt(2) == 'a') {
                            if (s.charAt(3) == 'r') {
                                expectedName = "start"; id = Id_START;
                            }
                        }
                    }
                }
                break;
            case 't':
                expectedName = "title"; id = Id_TITLE; break;
            case 'v':
                ch = s.charAt(4);
                if (ch == 'e') {
                    expectedName = "value"; id = Id_VALUE;
                }
                else if (ch == 'k') {
                    expectedName = "vlink"; id = Id_VLINK;
                }
                break;
            case 'w':
                expectedName = "width"; id = Id_WIDTH; break;
            }
            break;
        case 6:
            switch (s.charAt(0)) {
            case 'a':
                ch = s.charAt(5);
                if (ch == 'n') {
                    expectedName = "action"; id = Id_ACTION;
                }
                else if (ch == 't') {
                    expectedName = "accept"; id = Id_ACCEPT;
                }
                break;
            case 'b':
                expectedName = "border"; id = Id_BORDER; break;
            case 'c':
                expectedName = "coords"; id = Id_COORDS; break;
            case 'h':
                ch = s.charAt(5);
                if (ch == 'e') {
                    expectedName = "hspace"; id = Id_HSPACE;
                }
                else if (ch == 't') {
                    expectedName = "height"; id = Id_HEIGHT;
                }
                break;
            case 'm':
                expectedName = "method"; id = Id_METHOD; break;
            case 'n':
                ch = s.charAt(5);
                if (ch == 'f') {
                    expectedName = "nohref"; id = Id_NOHREF;
                }
                else if (ch == 'p') {
                    expectedName = "nowrap"; id = Id_NOWRAP;
                }
                break;
            case 'o':
                switch (s.charAt(5)) {
                case 'd':
                    expectedName = "onload"; id = Id_ONLOAD; break;
                case 'p':
                    expectedName = "onhelp"; id = Id_ONHELP; break;
                case 'r':
                    expectedName = "onblur"; id = Id_ONBLUR; break;
                case 't':
                    expectedName = "object"; id = Id_OBJECT; break;
                }
                break;
            case 'p':
                expectedName = "prompt"; id = Id_PROMPT; break;
            case 's':
                expectedName = "scheme"; id = Id_SCHEME; break;
            case 't':
                expectedName = "target"; id = Id_TARGET; break;
            case 'u':
                expectedName = "usemap"; id = Id_USEMAP; break;
            case 'v':
                ch = s.charAt(5);
                if (ch == 'e') {
                    expectedName = "vspace"; id = Id_VSPACE;
                }
                else if (ch == 'n') {
                    expectedName = "valign"; id = Id_VALIGN;
                }
                break;
            }
            break;
        case 7:
            // Seven-letter names are told apart by index 5; "colspan" and "rowspan" both have 'a'
            // there and are split by their first letter.
            switch (s.charAt(5)) {
            case 'a':
                ch = s.charAt(0);
                if (ch == 'c') {
                    expectedName = "colspan"; id = Id_COLSPAN;
                }
                else if (ch == 'r') {
                    expectedName = "rowspan"; id = Id_ROWSPAN;
                }
                break;
            case 'b':
                expectedName = "standby"; id = Id_STANDBY; break;
            case 'c':
                ch = s.charAt(0);
                if (ch == 'c') {
                    expectedName = "compact"; id = Id_COMPACT;
                }
                else if (ch == 'o') {
                    expectedName = "onclick"; id = Id_ONCLICK;
                }
                break;
            case 'd':
                expectedName = "noshade"; id = Id_NOSHADE; break;
            case 'e':
                ch = s.charAt(2);
                if (ch == 'a') {
                    expectedName = "charset"; id = Id_CHARSET;
                }
                else if (ch == 'e') {
                    expectedName = "checked"; id = Id_CHECKED;
                }
                else if (ch == 'r') {
                    expectedName = "onreset"; id = Id_ONRESET;
                }
                break;
            case 'f':
                expectedName = "charoff"; id = Id_CHAROFF; break;
            case 'i':
                expectedName = "classid"; id = Id_CLASSID; break;
            case 'l':
                expectedName = "profile"; id = Id_PROFILE; break;
            case 'n':
                expectedName = "content"; id = Id_CONTENT; break;
            case 'o':
                ch = s.charAt(0);
                if (ch == 'b') {
                    expectedName = "bgcolor"; id = Id_BGCOLOR;
                }
                else if (ch == 'v') {
                    expectedName = "version"; id = Id_VERSION;
                }
                break;
            case 'p':
                expectedName = "enctype"; id = Id_ENCTYPE; break;
            case 'r':
                ch = s.charAt(0);
                if (ch == 'd') {
                    expectedName = "declare"; id = Id_DECLARE;
                }
                else if (ch == 'h') {
                    expectedName = "headers"; id = Id_HEADERS;
                }
                else if (ch == 's') {
                    expectedName = "summary"; id = Id_SUMMARY;
                }
                break;
            case 'u':
                ch = s.charAt(2);
                if (ch == 'f') {
                    expectedName = "onfocus"; id = Id_ONFOCUS;
                }
                else if (ch == 'k') {
                    expectedName = "onkeyup"; id = Id_ONKEYUP;
                }
                break;
            case 'v':
                expectedName = "archive"; id = Id_ARCHIVE; break;
            }
            break;
        case 8:
            switch (s.charAt(2)) {
            case 'a':
                expectedName = "readonly"; id = Id_READONLY; break;
            case 'b':
                expectedName = "tabindex"; id = Id_TABINDEX; break;
            case 'c':
                expectedName = "onchange"; id = Id_ONCHANGE; break;
            case 'd':
                ch = s.charAt(4);
                if (ch == 'b') {
                    expectedName = "codebase"; id = Id_CODEBASE;
                }
                else if (ch == 't') {
                    expectedName = "codetype"; id = Id_CODETYPE;
                }
                break;
            case 'e':
                expectedName = "hreflang"; id = Id_HREFLANG; break;
            case 'l':
                ch = s.charAt(0);
                if (ch == 'm') {
                    expectedName = "multiple"; id = Id_MULTIPLE;
                }
                else if (ch == 's') {
                    expectedName = "selected"; id = Id_SELECTED;
                }
                break;
            case 'n':
                ch = s.charAt(1);
                if (ch == 'a') {
                    expectedName = "language"; id = Id_LANGUAGE;
                }
                else if (ch == 'o') {
                    expectedName = "longdesc"; id = Id_LONGDESC;
                }
                break;
            case 'r':
                ch = s.charAt(1);
                if (ch == 'o') {
                    expectedName = "noresize"; id = Id_NORESIZE;
                }
                else if (ch == 'n') {
                    expectedName = "onresize"; id = Id_ONRESIZE;
                }
                break;
            case 's':
                ch = s.charAt(3);
                if (ch == 'a') {
                    expectedName = "disabled"; id = Id_DISABLED;
                }
                else if (ch == 'e') {
                    expectedName = "onselect"; id = Id_ONSELECT;
                }
                else if (ch == 'u') {
                    expectedName = "onsubmit"; id = Id_ONSUBMIT;
                }
                break;
            case 't':
                expectedName = "datetime"; id = Id_DATETIME; break;
            case 'u':
                expectedName = "onunload"; id = Id_ONUNLOAD; break;
            }
            break;
        case 9:
            switch (s.charAt(2)) {
            case 'c':
                expectedName = "accesskey"; id = Id_ACCESSKEY; break;
            case 'k':
                expectedName = "onkeydown"; id = Id_ONKEYDOWN; break;
            case 'l':
                expectedName = "valuetype"; id = Id_VALUETYPE; break;
            case 'm':
                expectedName = "onmouseup"; id = Id_ONMOUSEUP; break;
            case 'r':
                expectedName = "scrolling"; id = Id_SCROLLING; break;
            case 'x':
                expectedName = "maxlength"; id = Id_MAXLENGTH; break;
            }
            break;
        case 10:
            switch (s.charAt(2)) {
            case 'c':
                expectedName = "background"; id = Id_BACKGROUND; break;
            case 'd':
                expectedName = "ondblclick"; id = Id_ONDBLCLICK; break;
            case 'k':
                expectedName = "onkeypress"; id = Id_ONKEYPRESS; break;
            case 'm':
                expectedName = "onmouseout"; id = Id_ONMOUSEOUT; break;
            case 't':
                expectedName = "http-equiv"; id = Id_HTTP_EQUIV; break;
            }
            break;
        case 11:
            // Index 7 separates the eleven-letter names; "cellpadding" and "onmousedown" both have
            // 'd' there and differ in their first letter.
            switch (s.charAt(7)) {
            case 'c':
                expectedName = "cellspacing"; id = Id_CELLSPACING; break;
            case 'd':
                ch = s.charAt(0);
                if (ch == 'c') {
                    expectedName = "cellpadding"; id = Id_CELLPADDING;
                }
                else if (ch == 'o') {
                    expectedName = "onmousedown"; id = Id_ONMOUSEDOWN;
                }
                break;
            case 'i':
                expectedName = "marginwidth"; id = Id_MARGINWIDTH; break;
            case 'm':
                expectedName = "onmousemove"; id = Id_ONMOUSEMOVE; break;
            case 'o':
                expectedName = "onmouseover"; id = Id_ONMOUSEOVER; break;
            case 'r':
                expectedName = "frameborder"; id = Id_FRAMEBORDER; break;
            }
            break;
        case 12:
            // Each of the lengths 12, 13 and 14 belongs to only one built-in name, so the length
            // alone picks it.
            expectedName = "marginheight"; id = Id_MARGINHEIGHT; break;
        case 13:
            expectedName = "oncontextmenu"; id = Id_ONCONTEXTMENU; break;
        case 14:
            expectedName = "accept-charset"; id = Id_ACCEPT_CHARSET; break;
        }

        // This rejects names that share the probed characters with a candidate; for example "hxef"
        // has 'e' at index 2, gets "href" as its candidate, fails the comparison and returns 0.
        if (expectedName != null) {
            // The != test is only a quick exit for when s is the very same String object as the
            // literal; equals decides every other case.
            if (expectedName != s && !expectedName.equals(s)) {
                id = 0;
            }
        }

        return id;

    }


}
