package ice.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Stream helpers.
 */
public final class IOKit {

    private IOKit() {
    }

    /** Reads the stream to its end; the stream is left open. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read blocks until at least one byte arrives or the stream ends. Only -1 ends the loop.
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads the reader to its end in chunks of bufferSize characters; the reader is left open. */
    public static String readAllStr(Reader r, int bufferSize) throws IOException {
        StringBuilder sb = new StringBuilder();
        // bufferSize must be positive. With 0, read returns 0 and never -1.
        char[] buf = new char[bufferSize];
        for (int n; (n = r.read(buf)) != -1;) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }
}
