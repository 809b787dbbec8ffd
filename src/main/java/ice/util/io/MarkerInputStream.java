package ice.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream with one mark without a read limit: after mark(), reset() goes back to it however
 * much was read. A source that cannot mark and reset is read through a LazyCachedInputStream.
 */
public class MarkerInputStream extends FilterInputStream {

    private boolean marked;

    public MarkerInputStream(InputStream in) {
        // A source that can mark is used as it is. Any other source gets a cache that starts at
        // 2048 bytes.
        super(in.markSupported() ? in : new LazyCachedInputStream(in, 2048));
    }

    /** Marks the present place for reset. */
    public synchronized void mark() {
        // The largest limit, so reading never drops the mark. The cache may grow to hold
        // everything read since the mark.
        in.mark(Integer.MAX_VALUE);
        marked = true;
    }

    public synchronized void mark(int readLimit) {
        // The read limit is ignored.
        mark();
    }

    /** Goes back to the place of the last mark(). */
    public synchronized void reset() throws IOException {
        if (!marked) {
            throw new IOException("Stream not marked");
        }
        in.reset();
    }
}
