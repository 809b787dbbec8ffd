package ice.pilots.html4;

import java.util.Vector;

  public class Search{
    private DDocument doc;
    private CSSLayout cssLayout;

    // already transformed text and indices with it
    private int mutation=0;                            // DDocument mutation at last record
    private char[] searchText;                         // chars to search for
    private char[] lowerCaseSearchText;                // ibid, but lowercase only
    private boolean caseSensitive=false;
    private boolean wholeWordSearch=false;
    private char[] allChars;                           // all visible chars in document
    private int numChars;
    private int[] charIndex;                           // where in allChars each node's text starts
    private DTextNode[] nodes;
    private int numNodes;

    private String searchString;                       // current search text
    private boolean highlightSearch;

    private Vector searchMatches;
    private int matchIndex;
    private boolean searchWrapping;                    // A last search was unsuccessful
    private boolean searchVectorValid;                 // Search vector is valid for current search data
    private final int MAX_COUNT=10_000;             // max # of find() matches
    private final int WHOLE_MAX_COUNT=500; // max # of findWholeWords() matches
    private final int INITIAL_VECTOR_SIZE=30;
    private final int VECTOR_INC=200;

    Search(DDocument doc,CSSLayout cssLayout){
      this.doc=doc;
      this.cssLayout=cssLayout;

      searchMatches=new Vector(INITIAL_VECTOR_SIZE,VECTOR_INC);
      record();                              // build character vector
    }
    public void dispose(){               // clear selection, highlights and matches
      cssLayout.clearSelection();
      cssLayout.clearHighlights();
      matchIndex=0;
      searchMatches.removeAllElements();
      searchWrapping=false;
    }
    public void setSearchPosToStart(){
      matchIndex=0;
      if(searchMatches.size()>0)
        select(0);
      searchWrapping=false;
    }
    public void setWholeWordSearch(boolean flag){
      // Only a real change forces a new search, so the match position survives setting the same
      // value again.
      if(flag!=wholeWordSearch)
        searchVectorValid=false;
      wholeWordSearch=flag;
    }
    public boolean getWholeWordSearch(){
      return wholeWordSearch;
    }
    public void setHightlightSearches(boolean highlightSearch){
      this.highlightSearch=highlightSearch;
    }
    public boolean isHighlightSearches(){
      return highlightSearch;
    }
    public void setSearchText(String str){
      if(str!=null&&!str.equals(searchString)){
        // A null search text is ignored, and setting the same text again leaves the current
        // matches valid.
        searchVectorValid=false;     // mark for recalculation
        searchString=str;
        searchText=str.toCharArray();
        lowerCaseSearchText=str.toLowerCase().toCharArray();
      }
    }
    public String getSearchText(){
      return searchString;
    }

    public void setMatchCase(boolean flag){
      if(flag!=caseSensitive)
        searchVectorValid=false;
      caseSensitive=flag;
    }
    public boolean getMatchCase(){
      return caseSensitive;
    }
    public int searchDocument(){
      return searchDocument(true);
    }
    public int searchDocument(boolean selectFirst){
      if(searchText==null)return 0;
      if(!searchVectorValid){
        // dispose() also resets matchIndex and wrapping, so a new search always starts at the
        // first match.
        dispose();                      // clears whole vector
        if(wholeWordSearch)
          findWholeWords();
        else
          find();
      }
      if(searchMatches.size()>0&&selectFirst){
        select(matchIndex);
      }
      highlightMatches();
      return searchMatches.size();
    }
    /**
     * Bump forward one search phrase.
     * If search text is unchanged since last action, just proceed forward
     * one phrase each time. After the last match the call fails once and
     * the following call wraps to the first match.
     */
    public boolean findNext(){
      // After any change to the text or options the first call searches again and selects the
      // match at matchIndex, which dispose() reset to 0.
      if(!searchVectorValid){
        return searchDocument()>0;
      }
      if(searchMatches.size()>0){
        if(searchWrapping){                     // Last search was unsuccessful
          // Set to -1 so that the pre-increment below selects match 0.
          matchIndex=-1;
          searchWrapping=false;
        }
        if(matchIndex<(searchMatches.size()-1)){ // not yet at the last match
          select(++matchIndex);
          return true;
        }else{
          searchWrapping=true;
          cssLayout.clearSelection();
          return false;
        }
      }else{
        return false;
      }
    }
    /**
     * Bump back one search phrase.
     * If search text is unchanged since last action, just proceed back
     * one phrase each time. After the first match the call fails once and
     * the following call wraps to the last match.
     */
    public boolean findPrevious(){
      if(!searchVectorValid){
        // Search without selecting the first match, because the last match is selected instead.
        int count=searchDocument(false);                // do search
        if(count>0){
          matchIndex=count-1;
          select(matchIndex);           // highlight last if found
        }
        return count>0;
      }
      if(searchMatches.size()>0){
        if(searchWrapping){                     // Last search was unsuccessful
          // Set past the end so that the pre-decrement below selects the last match.
          matchIndex= searchMatches.size();
          searchWrapping=false;
        }
        if(matchIndex>0){                    // not yet at the first match
          select(--matchIndex);
          return true;
        }else{
          searchWrapping=true;
          cssLayout.clearSelection();
          return false;
        }
      }else{
        return false;
      }
    }
    private void find(){
      if(searchText.length==0)
        return;
      if(doc.getMutation()!=mutation)              // Text obsolete
        record();
      int i=0,j=0;
      // The loop bound keeps i+j inside the recorded text; when the search text is longer than the
      // document, the loop does not run.
      for(i=0;i<=numChars-searchText.length;++i){
        if(!caseSensitive){
          for(j=0;j<searchText.length;++j){
            char c1=allChars[i+j];
            c1=Character.toLowerCase(c1);
            if(c1!=lowerCaseSearchText[j])
              break;
          }
        }else{
          // The empty loop body leaves j at the first mismatch, or at searchText.length on a full
          // match, which the test below reads.
          for(j=0;(j<searchText.length)&&(allChars[i+j]==searchText[j]);++j);
        }
        // Matches may overlap: "aa" in "aaa" gives ranges 0-2 and 1-3.
        if(j==searchText.length){
          HighlightRange match=new HighlightRange(i,i+searchText.length);
          searchMatches.addElement(match);
          // Stop at MAX_COUNT matches; later occurrences are never found or highlighted.
          if(searchMatches.size()>=MAX_COUNT)
            break;
        }
      }
      searchVectorValid=true;
    }
    private void findWholeWords(){
      if(doc.getMutation()!=mutation)              // Text obsolete
        record();
      // Whole-word mode compares against the trimmed search text, so leading or trailing blanks in
      // the query are ignored here but not in find().
      String searchStr=new String(searchText).trim();
      if("".equals(searchStr))
        return;
      int count=cssLayout.getCount(2);             // 2: word positions
      String word=null;
      AccessPosition pos=new AccessPosition();
      for(int idx=0;idx<count;idx++){
        word=cssLayout.getText(2,idx,pos,true);
        word=word.trim();
        //strip ending punctuation
        while(word.length()>0){
          char stripChr=word.charAt(word.length()-1);
          if(!isStrippable(stripChr))
            break;
          word=word.substring(0,word.length()-1);
        }
        //strip starting punctuation
        while(word.length()>0){
          char stripChr=word.charAt(0);
          if(!isStrippable(stripChr))
            break;
          word=word.substring(1,word.length());
          // Strip leading chars before comparing and move the match start forward by one each
          // time, so the highlight starts at the first kept char.
          pos._characterInDoc++;
        }
        if((!caseSensitive&&word.equalsIgnoreCase(searchStr))||(caseSensitive&&word.equals(searchStr))){
          HighlightRange hr=new HighlightRange(pos._characterInDoc,pos._characterInDoc+word.length());
          searchMatches.addElement(hr);
          if(searchMatches.size()>=WHOLE_MAX_COUNT)
            break;
        }
      }
      searchVectorValid=true;
    }
    /**
     * Define a highlight for every match, or clear all highlights
     * if search highlighting is off.
     */
    private void highlightMatches(){
      if(highlightSearch){
        int len=searchMatches.size();
        for(int idx=0;idx<len;idx++){
          HighlightRange hr=(HighlightRange)searchMatches.elementAt(idx);
          cssLayout.defineHighlight(hr.getHighlightStart(),hr.getHighlightEnd());
        }
      }else{
        cssLayout.clearHighlights();
      }
    }
    private boolean isStrippable(char stripChr){
      if(stripChr=='.'||stripChr=='"'||stripChr==','||stripChr=='!'||stripChr=='?'||stripChr=='&'||
              stripChr=='/'||stripChr=='|'||stripChr==';'||stripChr=='-'||stripChr=='_'||stripChr=='+'||
              stripChr=='='||stripChr=='~'||stripChr=='*'||stripChr=='+'||stripChr=='@'||stripChr=='#'||
              stripChr=='$'||stripChr=='^'||stripChr=='`'||stripChr=='%'||stripChr=='('||stripChr=='{'||
              stripChr=='['||stripChr=='}'||stripChr==']'||stripChr==')')
        return true;
      return false;
    }
    public final void selectAll(){
      // numChars is an exclusive end offset, so the last visible char is included; with no text
      // there are no nodes and nothing is selected.
      select(0,numChars);
    }
    private void select(int index){
      if(index<searchMatches.size()){
        HighlightRange hr=(HighlightRange)searchMatches.elementAt(index);
        select(hr.getHighlightStart(),hr.getHighlightEnd());
      }
    }
    /**
     *Select the range between two absolute character offsets.
     */
    private final void select(int idx1,int idx2){
      DTextNode node1=null,node2=null;
      int pos1=0,pos2=0;
      // No break: the start is found in the last node that fits and the end in the first, so an
      // end offset equal to a node's end stays in that node.
      for(int i=0;i<numNodes;i++){
        DTextNode n=nodes[i];
        int offset=charIndex[i];
        // A start offset must lie strictly inside a node's text, but an end offset may equal the
        // node's length, so a match ending at the last char of a node selects up to that node's
        // end.
        if(idx1>=offset&&idx1<offset+n.text.length){
          node1=n;
          pos1=idx1-offset;
        }
        if(node2==null&&idx2>=offset&&idx2<=offset+n.text.length){
          node2=n;
          pos2=idx2-offset;
        }
      }
      // If either end falls outside every recorded node, for example offsets from word positions
      // taken after the text changed, nothing is selected.
      if(node1!=null&&node2!=null){
        cssLayout.select(node1,pos1,node2,pos2);
      }
    }

    /**
     * Build allChars and charIndex vectors from the visible text boxes.
     */
    private final void record(){
      mutation=doc.getMutation();
      allChars=new char[1024];
      numChars=0;
      charIndex=new int[16];
      nodes=new DTextNode[16];
      numNodes=0;
      DNode topNode=(DNode)doc.getDocumentElement();
      if(topNode!=null){
        CSSBox topBox=cssLayout.findCSSBox(topNode);
        if(topBox!=null){
          record_r(topBox);
        }
      }
    }
    private final void record_r(CSSBox cssBox){
      if(cssBox instanceof TextBox){
        // Only boxes with bit 1 of css.misc set are recorded; the rest take no space in allChars.
        if((cssBox.css.misc&1)!=0){          // visible text only
          if(numNodes>=nodes.length){
            DTextNode[] tmp1=new DTextNode[nodes.length*2];
            System.arraycopy(nodes,0,tmp1,0,numNodes);
            nodes=tmp1;
            // Sized from the already doubled nodes.length, so charIndex grows to twice the length
            // of nodes; it only has to be at least as long.
            int[] tmp2=new int[nodes.length*2];
            System.arraycopy(charIndex,0,tmp2,0,numNodes);
            charIndex=tmp2;
          }
          TextBox textBox=(TextBox)cssBox;
          nodes[numNodes]=(DTextNode)textBox.getDomNode();
          charIndex[numNodes]=numChars;
          numNodes++;
          // Text is copied into one flat buffer so a match may span several text nodes; charIndex
          // keeps the start of each node's text in that buffer.
          char[] tt=textBox.getText();
          if(numChars+tt.length>=allChars.length){
            int len=allChars.length*2;
            // Doubling repeats until the node's text fits, with one char to spare because the test
            // is >=; e.g. 1000 chars held plus 3000 new gives 1024, then 2048, 4096, and stops at
            // 8192.
            while(numChars+tt.length>=len){
              len*=2;
            }
            char[] tmp2=new char[len];
            System.arraycopy(allChars,0,tmp2,0,allChars.length);
            allChars=tmp2;
          }
          System.arraycopy(tt,0,allChars,numChars,tt.length);
          numChars+=tt.length;
        }
      }else{
        for(CSSBox aBox=cssBox.getFirstChild();aBox!=null;aBox=aBox.next){
          record_r(aBox);
          // Inside a FloatBox only the first child box is recorded.
          if(cssBox instanceof FloatBox)
            return;
        }
      }
      return;
    }
  }
