/*
 * Turns text into a fixed 64-character digest, so equal inputs always give equal strings to
 * compare.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The one-way hash under which a PIN is stored and checked.
 */
public class PasswordHasher {
    /**
     * Returns the SHA-256 of the text's UTF-8 bytes, in lower-case hex.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte unsigned with a leading zero, so -1 gives ff and 10 gives
                // 0a, and the result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
