package lib.sdk.tracking;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Wire encoding of the free-text values sent to the tracking server: Base64 of the UTF-8 bytes.
 */
public class StringEncoder {
    public static String encode(String value) {
        // NO_WRAP keeps long values on one line, with no newline characters.
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
