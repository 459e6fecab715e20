/*
 * Hashes text to lower-case hex MD5. Every digest byte becomes two digits, so a non-null result is
 * 32 characters.
 */
package com.IxmeRex.sdk_android.helpers.secure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OSCrypt {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, or null where MD5 is unavailable.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so byte 0x0a gives "0a"; a negative byte prints as its
                // unsigned value, so -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
