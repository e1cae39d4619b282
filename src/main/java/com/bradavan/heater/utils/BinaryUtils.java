package com.bradavan.heater.utils;

public class BinaryUtils {

    /**
     * Two lowercase hex characters a byte: {0x0a, 0x1f} gives "0a1f".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // Null input gives an empty string.
        if (bytes == null) {
            return "";
        }
        for (byte b : bytes) {
            // Masking with 0xff makes a negative byte print as two digits: (byte) 0xff gives "ff".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
