package com.miriro.whtk.util;

/***
 * The class used for text utility and verification
 */
public class TextUtil {
    public static boolean isEmpty(CharSequence str) {
        // Null counts as empty, so callers need no separate null check.
        return str == null || str.length() == 0;
    }
}
