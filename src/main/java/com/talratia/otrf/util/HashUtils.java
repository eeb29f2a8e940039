/*
 * Digests a whole stream with the named MessageDigest algorithm and returns lower-case hex; an
 * unknown algorithm or a read failure is logged and gives an empty string.
 */
package com.talratia.otrf.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    private HashUtils() {
    }

    /** The stream's digest by the named algorithm, in lower-case hex; "" when it cannot be made. */
    public static String hash(InputStream in, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[4096];
            // Reads to end of stream, feeding only the n bytes each read filled, so a short last
            // read adds none of the buffer's older bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps the leading zero, so each byte is exactly two characters: byte 0x0a
                // becomes 0a, not a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            Logger2.log(e.toString());
            return "";
        }
    }
}
