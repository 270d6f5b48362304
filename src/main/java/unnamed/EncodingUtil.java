/*
 * Picks a character encoding name the platform accepts, once when the class loads, and exposes it
 * through a public static field and getter. It tries two UTF-8 spellings first, then the device's
 * microedition.encoding property, and finally an empty string.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class EncodingUtil {
    public static String encoding;

    static {
        encoding = null;

        // Encoding a one-letter string is a cheap probe, because getBytes throws
        // UnsupportedEncodingException when the named encoding is unavailable.
        try {
            "A".getBytes("UTF-8");
            encoding = "UTF-8";
        } catch (UnsupportedEncodingException e) {
            try {
                "A".getBytes("UTF8");
                encoding = "UTF8";
            } catch (UnsupportedEncodingException e1) {
                encoding = System.getProperty("microedition.encoding");
                if (encoding == null) {
                    encoding = "";
                }
            }
        }

    }

    public static String getEncoding() {
        return encoding;
    }
}
