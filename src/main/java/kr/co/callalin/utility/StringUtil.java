/*
 * Small string helpers: emptiness checks that treat null and empty alike, reading a whole stream
 * as UTF-8, and UTF-8 Base64 encoding without line breaks.
 */
package kr.co.callalin.utility;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StringUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String fileToString(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reading stops on any return of zero or less, which includes the -1 that marks the
            // end of the stream.
            for (int n; (n = inputStream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF8);
        } finally {
            // The stream is closed even when reading throws, so callers must not use it
            // afterwards.
            inputStream.close();
        }
    }

    public static String stringToBase64String(String value) {
        // NO_WRAP keeps the output on one line; a null value throws on getBytes.
        return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
    }
}
