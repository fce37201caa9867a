/*
 * Turns a string into its MD5 digest written as hex, two characters per digest byte. It rewraps
 * the checked exceptions so that callers handle none.
 */
package com.rallarix.robot.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signature of the video client REST calls: the MD5 of the UTF-8 text as 32 lower-case
 * hex digits (callers upper-case it).
 */
public final class SignatureUtil {

    private SignatureUtil() {
    }

    public static String sign(String text) {
        try {
            // The text is encoded as UTF-8 first, so the same text always gives the same 16 digest
            // bytes whatever the platform's default charset is. A null text throws
            // NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask after the shift drops the sign bits Java carries into a negative byte.
                // For b = -1 (0xFF) the high digit is 'f', not a negative value.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are both required on every Java platform, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }
}
