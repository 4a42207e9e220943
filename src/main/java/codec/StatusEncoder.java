/*
 * Produces Base64 text from a status string's UTF-8 bytes; for example, "ok" encodes as "b2s=".
 */
package codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a status string for the preferences.
 */
public class StatusEncoder {
    public static String encode(String status) {
        return Base64.getEncoder().encodeToString(status.getBytes(StandardCharsets.UTF_8));
    }
}
