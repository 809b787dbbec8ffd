package ice.util.encoding;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads characters from a UTF-8 byte stream.
 */
public class ReaderUTF8 extends InputStreamReader {

    public ReaderUTF8(InputStream in) {
        // Malformed bytes decode to the replacement character rather than throwing.
        super(in, StandardCharsets.UTF_8);
    }
}
