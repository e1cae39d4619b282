/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as hex through
 * BinaryUtils.
 */
package com.bradavan.heater.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * The MD5 of the UTF-8 bytes as 32 lowercase hex characters.
     */
    public static String stringToMD5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            return BinaryUtils.bytesToHexString(hash);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so these are only rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
