/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, using the fixed key and IV below as UTF-8
 * bytes. It returns the cipher bytes as one-line Base64.
 */
package com.bradavan.heater.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding; the cipher text is sent as Base64.
 */
public class AES256Cipher {
    /**
     * The key's UTF-8 byte length sets the AES key size, and it must be 16, 24 or 32 bytes or init
     * throws.
     */
    private static final String KEY = "YOUR_AES_256_KEY_OF_32_BYTES_LEN";
    /**
     * CBC needs exactly 16 IV bytes.
     */
    private static final String IV = "YOUR_AES_IV_16BY";

    public static String AES_Encode(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        // NO_WRAP keeps the Base64 text on one line, with no line breaks.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
