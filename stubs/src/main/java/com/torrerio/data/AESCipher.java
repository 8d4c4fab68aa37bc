package com.torrerio.data;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): AES encryption with a key and an
 * initialisation vector, done with the JDK's AES implementation.
 */
public final class AESCipher {

    private final String transformation;

    private final SecretKeySpec key;

    private final IvParameterSpec iv;

    private AESCipher(String transformation, byte[] key, byte[] iv) {
        this.transformation = transformation;
        this.key = new SecretKeySpec(key, "AES");
        this.iv = new IvParameterSpec(iv);
    }

    /**
     * @param mode mode and padding without the algorithm, e.g. "CBC/PKCS5Padding"; empty means ECB
     */
    public static AESCipher getInstance(String mode, byte[] key, byte[] iv) {
        String transformation = mode == null || mode.isEmpty() ? "AES/ECB/PKCS5Padding" : "AES/" + mode;
        return new AESCipher(transformation, key, iv);
    }

    public byte[] encrypt(byte[] plain) {
        return doFinal(Cipher.ENCRYPT_MODE, plain);
    }

    public byte[] decrypt(byte[] encrypted) {
        return doFinal(Cipher.DECRYPT_MODE, encrypted);
    }

    private byte[] doFinal(int opmode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (transformation.contains("/ECB/")) {
                cipher.init(opmode, key);
            } else {
                cipher.init(opmode, key, iv);
            }
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
