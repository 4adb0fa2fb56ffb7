/*
 * Wraps javax.crypto AES behind string keys. Each method builds a SecretKeySpec from the key's
 * bytes in the platform default charset and runs a Cipher. The string forms Base64-encode the
 * ciphertext after encrypting, or decode it before decrypting. Every method first rejects empty
 * input and catches all exceptions. It returns an empty string (or null for encrypt2Bytes) instead
 * of throwing, so a caller cannot tell a failure from empty input. decrypt reverses encrypt, and
 * decryptFromBytes reverses encrypt2Bytes, when the same key is used.
 */
package com.rendara.utils;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final String SECRET_KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES";
    private static final String SECRET_KEY_CBC_ALGORITHM = "AES/CBC/PKCS5Padding";

    public static String encrypt(String keyStr, String data) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(keyStr))
            return "";

        // The key must encode to 16, 24 or 32 bytes. For example, a 16-character ASCII key gives
        // AES-128. Any other length makes cipher.init throw, and the catch returns "".
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyStr.getBytes(), SECRET_KEY_ALGORITHM);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedData = cipher.doFinal((data.getBytes()));

            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so the
            // returned text may hold newlines. decrypt decodes it with the same flag.
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Like encrypt, but it also passes an IV made from the bytes of ivs. ivs is not checked before
     * use, so a null ivs throws inside the try and gives "".
     */
    public static String encryptCBC(String keyStr, String data, String ivs) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(keyStr))
            return "";

        SecretKeySpec secretKeySpec = new SecretKeySpec(keyStr.getBytes(), SECRET_KEY_CBC_ALGORITHM);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            IvParameterSpec iv = new IvParameterSpec(ivs.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
            byte[] encryptedData = cipher.doFinal((data.getBytes()));

            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the raw ciphertext without Base64. null stands for both empty input and failure.
     */
    public static byte[] encrypt2Bytes(String keyStr, String data) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(keyStr))
            return null;

        SecretKeySpec secretKeySpec = new SecretKeySpec(keyStr.getBytes(), SECRET_KEY_ALGORITHM);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedData = cipher.doFinal((data.getBytes()));
            return encryptedData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String keyStr, String encData) {
        if (TextUtils.isEmpty(encData) || TextUtils.isEmpty(keyStr))
            return "";

        SecretKeySpec secretKeySpec = new SecretKeySpec(keyStr.getBytes(), SECRET_KEY_ALGORITHM);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // Base64 decoding happens inside the try, so malformed Base64 input is also caught and
            // reported as "".
            byte[] decrypted = cipher.doFinal(Base64.decode(encData.getBytes(), Base64.DEFAULT));

            // The plaintext is rebuilt with the platform default charset, matching the
            // data.getBytes() call used when encrypting.
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decryptCBC(String keyStr, String encData, String ivs) {
        if (TextUtils.isEmpty(encData) || TextUtils.isEmpty(keyStr))
            return "";

        SecretKeySpec secretKeySpec = new SecretKeySpec(keyStr.getBytes(), SECRET_KEY_ALGORITHM);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // A null ivs throws here inside the try, so the method returns "" rather than
            // propagating the error.
            IvParameterSpec iv = new IvParameterSpec(ivs.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
            byte[] decrypted = cipher.doFinal(Base64.decode(encData.getBytes(), Base64.DEFAULT));

            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Takes ciphertext bytes as they are, with no Base64 step, so it pairs with encrypt2Bytes.
     */
    public static String decryptFromBytes(String keyStr, byte[] encData) {
        if (encData == null || TextUtils.isEmpty(keyStr))
            return "";

        SecretKeySpec secretKeySpec = new SecretKeySpec(keyStr.getBytes(), SECRET_KEY_ALGORITHM);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decrypted = cipher.doFinal(encData);

            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
