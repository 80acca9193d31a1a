/*
 * Builds one fixed AES key and encrypts bytes with it. generateKey hashes KEY_SEED to a 16-byte
 * MD5 digest, which AES takes as a 128-bit key. encrypt runs AES in ECB mode with PKCS5 padding.
 */
package android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the payloads the app hands to its own server. The key is derived from the app's
 * package name, which the server knows too.
 */
public class CryptoUtils {

    private static final String KEY_SEED = "com.zaijia.master";

    public static byte[] generateKey() {
        try {
            return MessageDigest.getInstance("MD5").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // PKCS5 padding always adds 1 to 16 bytes. For example, 20 bytes of data come out as 32,
        // and exactly 16 bytes also come out as 32.
        return cipher.doFinal(data);
    }
}
