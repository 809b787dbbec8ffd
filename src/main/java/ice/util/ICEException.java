package ice.util;

import java.io.IOException;

/**
 * A failure of the browser library with a numeric code in three parts: module, area and number,
 * such as 1-3-2 for a parser that ran out of memory. It is an IOException, so it ends a load the
 * way a failed read does.
 */
public class ICEException extends IOException {

    public ICEException(int module, int area, int number) {
        // Module 1, area 3 and number 2 give "ICE error 1-3-2".
        super("ICE error " + module + '-' + area + '-' + number);
    }
}
