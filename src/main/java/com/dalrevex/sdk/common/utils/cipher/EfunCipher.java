package com.dalrevex.sdk.common.utils.cipher;

/**
 * Reads the login name and password WamStorage keeps. The cipher of the earlier SDK that wrote
 * such values is not part of this code, so a value comes back as it was stored; WamStorage's own
 * setters store them unchanged.
 */
public class EfunCipher {

    public static String decryptEfunData(String data) {
        return data;
    }
}
