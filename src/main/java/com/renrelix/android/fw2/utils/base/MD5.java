/*
 * Computes the MD5 digest of a string's UTF-8 bytes and writes it as 32 lowercase hex digits, two
 * per digest byte.
 */
package com.renrelix.android.fw2.utils.base;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要<br/>
 */
public class MD5 {

    /**
     * @return 小写十六进制的MD5值
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff passes a value from 0 to 255, so a byte of -1 prints as "ff";
                // the zero-padded width makes a byte of 10 print as "0a", keeping every byte at
                // two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
