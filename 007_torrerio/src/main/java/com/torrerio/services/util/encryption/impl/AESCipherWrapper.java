/*
 * Symmetric cipher built on javax.crypto; transformation normalizes its mode string before each
 * call. Subclasses change the algorithm and provider through defaultAlgorithmName and
 * providerName. init must run before encrypt or decrypt, because key throws while no key is set.
 * For modes other than ECB, a fresh random IV is drawn per encryption and prepended, and decrypt
 * reads it back from the same place, so both sides must use the same algorithm string.
 */
package com.torrerio.services.util.encryption.impl;

import com.torrerio.services.util.encryption.Cipher;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密器。algorithm 为 "AES" 或 "AES/模式[/填充]"，如 "AES/CTR"、"AES/GCM/NoPadding"、
 * "AES/CBC/PKCS5Padding"。需要初始向量的模式每次加密随机生成向量，放在密文之前。
 */
public class AESCipherWrapper implements Cipher {

    private static final int GCM_IV_LENGTH = 12;

    private static final int GCM_TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    private SecretKeySpec secretKeySpec;

    private String algorithm;

    protected String defaultAlgorithmName() {
        return "AES";
    }

    /**
     * @return 加密服务提供者名称，null 表示使用 JDK 默认的提供者。
     */
    protected String providerName() {
        return null;
    }

    @Override
    public void init(SecretKeySpec secretKeySpec, String algorithm) {
        this.secretKeySpec = secretKeySpec;
        // A null algorithm falls back to the subclass default, such as "AES", which transformation
        // turns into ECB.
        this.algorithm = algorithm == null ? defaultAlgorithmName() : algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public byte[] encrypt(byte[] originalBytes) throws UnsupportedEncodingException {
        try {
            // The transformation is rebuilt from the current algorithm on each call, so
            // setAlgorithm takes effect on the next encrypt or decrypt.
            String transformation = transformation();
            int ivLength = ivLength(transformation);
            javax.crypto.Cipher cipher = newCipher(transformation);
            if (ivLength == 0) {
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key());
                return cipher.doFinal(originalBytes);
            }
            byte[] iv = new byte[ivLength];
            // A SecureRandom shared by all instances supplies a new IV each time, so the same
            // input encrypts to different bytes.
            RANDOM.nextBytes(iv);
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key(), parameterSpec(transformation, iv));
            byte[] encrypted = cipher.doFinal(originalBytes);
            // The output is the IV followed by the ciphertext. For GCM that is 12 IV bytes, then
            // the ciphertext with its 16-byte tag; for CBC it is 16 IV bytes, then the padded
            // blocks.
            byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public byte[] decrypt(byte[] encryptedBytes) throws UnsupportedEncodingException {
        try {
            String transformation = transformation();
            int ivLength = ivLength(transformation);
            javax.crypto.Cipher cipher = newCipher(transformation);
            if (ivLength == 0) {
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key());
                return cipher.doFinal(encryptedBytes);
            }
            // Input shorter than the IV cannot hold the prefix; this IllegalArgumentException is
            // not wrapped, because it is not a GeneralSecurityException.
            if (encryptedBytes.length < ivLength) {
                throw new IllegalArgumentException("encrypted data is too short");
            }
            byte[] iv = Arrays.copyOf(encryptedBytes, ivLength);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key(), parameterSpec(transformation, iv));
            // Only the bytes after the IV are decrypted; in GCM, a tag mismatch fails here and is
            // rethrown as IllegalStateException.
            return cipher.doFinal(encryptedBytes, ivLength, encryptedBytes.length - ivLength);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private SecretKeySpec key() {
        // Fails until init has supplied a key.
        if (secretKeySpec == null) {
            throw new IllegalStateException("secret key is null");
        }
        // 密钥的算法名可带模式（如 "SM4/CTR/PKCS7Padding"），密钥本身只用算法名。
        return new SecretKeySpec(secretKeySpec.getEncoded(), defaultAlgorithmName());
    }

    private javax.crypto.Cipher newCipher(String transformation) throws GeneralSecurityException {
        // A named provider must already be registered, or getInstance fails with
        // NoSuchProviderException.
        String provider = providerName();
        return provider == null ? javax.crypto.Cipher.getInstance(transformation)
                : javax.crypto.Cipher.getInstance(transformation, provider);
    }

    /**
     * 补全为 算法/模式/填充 的形式，如 "AES/CTR" 为 "AES/CTR/NoPadding"。
     */
    private String transformation() {
        // Examples: "AES" becomes "AES/ECB/PKCS5Padding", "AES/CBC" becomes
        // "AES/CBC/PKCS5Padding", and a three-part string is returned unchanged.
        String[] parts = (algorithm == null ? defaultAlgorithmName() : algorithm).split("/");
        if (parts.length != 2) {
            return parts.length == 1 ? parts[0] + "/ECB/PKCS5Padding" : algorithm;
        }
        String mode = parts[1].toUpperCase();
        // These modes let the block cipher handle input of any length, so they get NoPadding.
        boolean streamMode = mode.equals("CTR") || mode.equals("GCM") || mode.equals("OFB") || mode.equals("CFB");
        return parts[0] + "/" + parts[1] + (streamMode ? "/NoPadding" : "/PKCS5Padding");
    }

    private static int ivLength(String transformation) {
        String mode = transformation.split("/")[1].toUpperCase();
        if (mode.equals("ECB")) {
            return 0;
        }
        // ECB takes no IV, GCM takes a 12-byte IV, and every other mode takes a 16-byte IV,
        // matching the 16-byte block of AES and SM4.
        return mode.equals("GCM") ? GCM_IV_LENGTH : 16;
    }

    private static AlgorithmParameterSpec parameterSpec(String transformation, byte[] iv) {
        // GCM needs the tag length along with the IV; the other modes take the IV alone.
        if (transformation.split("/")[1].equalsIgnoreCase("GCM")) {
            return new GCMParameterSpec(GCM_TAG_BITS, iv);
        }
        return new IvParameterSpec(iv);
    }
}
