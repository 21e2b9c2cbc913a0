/*
 * Builds an RSA private key from Base64 PKCS#8 text, signs the UTF-8 bytes of content, and returns
 * the signature as one-line Base64. Any failure prints a stack trace and yields an empty string.
 */
package com.zallarix.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs an order with the merchant's RSA private key (PKCS#8, Base64): SHA1withRSA for sign_type
 * "RSA", SHA256withRSA for "RSA2". The signature is Base64; "" when the key or signing fails.
 */
public final class SignUtils {
    private SignUtils() {
    }

    public static String sign(String content, String privKey, boolean rsa2) {
        try {
            // When privKey is not Base64, decode returns null and building the key spec throws,
            // which ends in the empty-string return.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privKey)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
            // Callers cannot tell which step failed, so they must treat an empty signature as a
            // failure.
            return "";
        }
    }
}
