/*
 * Encrypts a string with a fixed key and returns the result as single-line Base64 text.
 */
package com.melriza.sxszgjj.Common.Util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the request values the gateway expects (BaseApp.aes): AES/ECB/PKCS5Padding, Base64 without line breaks.
 * A new Cipher per call keeps it safe on the worker threads that call it.
 */
public class AESUtils {

    /** The key the gateway shares with the app. */
    public static final String KEY = "SxSzGjjApp@2019!";

    public String encrypt(String value) {
        // null passes through as null, so optional values can be handed in without a check.
        if (value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used directly as the AES key, so their count decides the
            // key size, and AES accepts only 16, 24 or 32 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] out = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure is rethrown unchecked, so callers never handle a checked encryption
            // exception.
            throw new IllegalStateException("AES unavailable", e);
        }
    }
}
