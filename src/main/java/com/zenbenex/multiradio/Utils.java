/*
 * Static helpers for hex MD5 digests and a byte-wise XOR transform wrapped in Base64. xorEncrypt
 * XORs the string's bytes with key bytes and Base64-encodes the result. xorDecrypt decodes the
 * text and applies the same XOR, which undoes it because XOR is its own inverse.
 */
package com.zenbenex.multiradio;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    /**
     * Uses the same hex digest format as the application's md5, but prints the stack trace before
     * returning an empty string if MD5 is missing.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String xorDecrypt(String val, String key) {
        byte[] decoded = Base64.decode(val, Base64.DEFAULT);

        int len = decoded.length;
        byte[] kb = key.getBytes();
        int lenK = kb.length;
        byte[] dec = new byte[len];
        for (int i = 0; i < len; i++)
            dec[i] = (byte) (decoded[i] ^ kb[i % (lenK - 1)]);
        // The bytes are turned back into text with the platform default charset, matching the
        // getBytes call in xorEncrypt.
        return new String(dec);
    }

    public static String xorEncrypt(String val, String key) {
        byte[] encoded = val.getBytes();

        int len = encoded.length;
        byte[] kb = key.getBytes();
        int lenK = kb.length;
        byte[] enc = new byte[len];
        for (int i = 0; i < len; i++)
            enc[i] = (byte) (encoded[i] ^ kb[i % (lenK - 1)]);

        // Base64.DEFAULT wraps long output and ends it with a newline, so the result can span
        // several lines.
        return new String(Base64.encode(enc, Base64.DEFAULT));
    }
}
