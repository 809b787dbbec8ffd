package ice.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that keeps what is read after a mark, so that reset can read it again. It reads its
 * source only as far as it is asked, never ahead, and keeps nothing while there is no mark. The
 * cache starts at the given size and grows up to the read limit of the mark.
 */
public class LazyCachedInputStream extends InputStream {

    private InputStream in;
    private byte[] buf;
    /** Bytes held in buf; buf[0] is the marked byte. */
    private int count;
    /** Next byte to read from buf; count when reading from the source. */
    private int pos;
    private boolean marked;
    private int markLimit;

    public LazyCachedInputStream(InputStream in, int initialSize) {
        this.in = in;
        // At least 16 bytes, because keep doubles the size and could never grow from 0.
        buf = new byte[Math.max(initialSize, 16)];
    }

    public boolean markSupported() {
        return true;
    }

    /**
     * Marks the present place. Bytes cached before it are dropped, those after it are kept for
     * the new mark.
     */
    public synchronized void mark(int readLimit) {
        if (pos > 0) {
            // The unread cached bytes move to the front, so buf[0] becomes the new marked byte.
            // For example, count 10 and pos 4 leave count 6 and pos 0.
            System.arraycopy(buf, pos, buf, 0, count - pos);
            count -= pos;
            pos = 0;
        }
        marked = true;
        // The limit counts from the new mark, including the bytes just kept.
        markLimit = readLimit;
    }

    /** Goes back to the mark; fails when there is none or more than its read limit was read. */
    public synchronized void reset() throws IOException {
        if (!marked) {
            throw new IOException("Resetting to invalid mark");
        }
        // Reading past the limit already ended the mark in keep, so a reset after that throws.
        pos = 0;
    }

    public synchronized int read() throws IOException {
        if (pos < count) {
            // Masked to 0..255, so a cached 0xFF byte is not taken for -1, the end.
            return buf[pos++] & 0xFF;
        }
        int c = source().read();
        // The byte is returned whether or not keep stores it.
        if (c >= 0 && keep(1)) {
            buf[count++] = (byte) c;
            pos = count;
        }
        return c;
    }

    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (pos < count) {
            // Only the cached part is served, even if it is shorter than len. The caller's next
            // read goes to the source.
            int n = Math.min(len, count - pos);
            System.arraycopy(buf, pos, b, off, n);
            pos += n;
            return n;
        }
        int n = source().read(b, off, len);
        if (n > 0 && keep(n)) {
            System.arraycopy(b, off, buf, count, n);
            count += n;
            pos = count;
        }
        return n;
    }

    public synchronized long skip(long n) throws IOException {
        if (n <= 0) {
            return 0;
        }
        // Skipping in the source would leave a hole in the cache. While bytes are cached or a mark
        // is set, the skipped bytes are read instead, at most 4096 per call.
        if (pos < count || marked) {
            // skipped bytes are read, so that reset can give them again
            byte[] tmp = new byte[(int) Math.min(n, 4096)];
            int r = read(tmp, 0, tmp.length);
            // At the end of the source, read gives -1, and skip reports 0.
            return (r < 0) ? 0 : r;
        }
        return source().skip(n);
    }

    public synchronized int available() throws IOException {
        return (count - pos) + source().available();
    }

    public synchronized void close() throws IOException {
        InputStream s = in;
        in = null;
        // After close, read fails in source() and reset fails for lack of a mark.
        buf = null;
        count = pos = 0;
        marked = false;
        if (s != null) {
            s.close();
        }
    }

    private InputStream source() throws IOException {
        if (in == null) {
            throw new IOException("Stream closed");
        }
        return in;
    }

    /**
     * Makes room for n more bytes after the mark; false when they are not kept, because there is
     * no mark or it would pass its read limit, which then ends the mark.
     */
    private boolean keep(int n) {
        if (!marked) {
            // With no mark nothing is kept. The empty cache sends later reads to the source.
            count = pos = 0;
            return false;
        }
        // Going past the limit ends the mark and empties the cache. For example, with limit 100
        // and 95 bytes cached, 10 more bytes are returned but not kept.
        if (count + n > markLimit) {
            marked = false;
            count = pos = 0;
            return false;
        }
        if (count + n > buf.length) {
            int size = buf.length;
            while (size < count + n) {
                // The size doubles but jumps to markLimit once past half of it. For example, limit
                // 100 from 16 gives 32, 64, then 100. The loop ends because count + n is at most
                // markLimit.
                size = (size > markLimit / 2) ? markLimit : size * 2;
            }
            byte[] tmp = new byte[size];
            System.arraycopy(buf, 0, tmp, 0, count);
            buf = tmp;
        }
        return true;
    }
}
