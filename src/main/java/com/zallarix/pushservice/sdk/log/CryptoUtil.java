/*
 * Seals and opens short strings with AES-GCM. encrypt puts a fresh 12-byte IV in front of the
 * ciphertext and its tag, then Base64-encodes the whole. decrypt splits the decoded bytes the same
 * way and returns null whenever decoding or the tag check fails.
 */
package com.zallarix.pushservice.sdk.log;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps a value unreadable in the shared preferences: AES-GCM with a random IV in front, Base64.
 * null stays null, and text that does not decrypt gives null.
 */
public class CryptoUtil {
    private static final int IV_LENGTH = 12;

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on every call, so the same text gives a different result each time.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Layout is IV then ciphertext with its 16-byte tag: five plain bytes give 12 + 5 + 16
            // = 33 bytes, which is 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            PushLog.error("CryptoUtil, encrypt failed: " + e);
            return null;
        }
    }

    public static String decrypt(String sealed) {
        if (sealed == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
            // A tag that does not match throws AEADBadTagException, a GeneralSecurityException, so
            // tampered or foreign text gives null.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, IV_LENGTH))
                    .doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            PushLog.error("CryptoUtil, decrypt failed: " + e);
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        // The key is the first 16 bytes of a SHA-256 digest of a fixed string, so it is AES-128
        // and the same on every call.
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest("ZALLARIX_PUSH_STORAGE".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
