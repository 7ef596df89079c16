package app.support;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The encoding of request and reply bodies on the wire: Base64 of the UTF-8 text.
 */
public abstract class PayloadCodec {
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns null for text that is not Base64.
     */
    public static String decode(String data) {
        try {
            return new String(Base64.getDecoder().decode(data.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
