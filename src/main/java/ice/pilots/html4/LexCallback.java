package ice.pilots.html4;

import ice.dombase.LexBase;

/**
 * Receiver of what Lex2 reads from an HTML or XML document: the tokens of LexBase.Callback and
 * the reading progress.
 */
public interface LexCallback extends LexBase.Callback {

    /**
     * Called after each chunk of input is read.
     *
     * @param bytesRead number of characters read from the document so far
     * @param pd        the chunk just read
     */
    void progress(int bytesRead, ProgressDetail pd);
}
