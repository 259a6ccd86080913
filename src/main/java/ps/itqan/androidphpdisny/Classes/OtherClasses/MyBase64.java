package ps.itqan.androidphpdisny.Classes.OtherClasses;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 for images and for the import payload.
 */
public class MyBase64 {

    /** Base64 text on one line (no line breaks), so it can travel inside a text line. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The bytes of Base64 text (line breaks allowed); text that is not Base64 gives none. */
    public static byte[] decode(String b64) {
        if (b64 == null)
            return new byte[0];
        try {
            return Base64.decode(b64.trim(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /**
     * The decoded bytes as text, one character per byte (ISO-8859-1), so no byte is lost
     * before Functions.Unzip reads them back.
     */
    public static String decode1(String b64) {
        return new String(decode(b64), StandardCharsets.ISO_8859_1);
    }
}
