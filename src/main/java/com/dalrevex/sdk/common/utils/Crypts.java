/*
 * Produces MD5 hex digests and Android Base64 encodings of strings, converting between String and
 * bytes with the platform default charset.
 */
package com.dalrevex.sdk.common.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypts {

    public static String md5(String plainText) {
        StringBuilder buf = new StringBuilder();
        try {
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            algorithm.update(plainText.getBytes());
            // 获得密文
            byte[] digest = algorithm.digest();

            for (byte b : digest) {
                // Masking with 0xFF turns a signed byte such as -1 into 255; values under 16 get a
                // leading "0", e.g. 10 gives "0a", so the result is 32 lowercase hex characters.
                int v = b & 0xFF;
                if (v < 16) {
                    buf.append("0");
                    buf.append(Integer.toHexString(v));
                } else {
                    buf.append(Integer.toHexString(v));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms, so this branch is not
            // expected to run.
            throw new RuntimeException("" + e);
        }
        return buf.toString();
    }

    public static String base64Encode(String source) {
        // Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
        return Base64.encodeToString(source.getBytes(), Base64.DEFAULT);
    }

    public static String base64Decode(String target) {
        return new String(Base64.decode(target.getBytes(), Base64.DEFAULT));
    }
}
