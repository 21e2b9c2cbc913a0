/*
 * Thin wrappers over android.util.Base64. encode emits a single line with no breaks, and decode
 * turns malformed input into null.
 */
package com.zallarix.alipay;

/**
 * Standard Base64 for the order and its signature. decode gives null for text that is not Base64.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        try {
            return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Callers must expect null here; SignUtils passes the result straight into a key spec.
            return null;
        }
    }
}
