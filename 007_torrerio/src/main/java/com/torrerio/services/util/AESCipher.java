/*
 * Turns a text key into an AES key, then encrypts and decrypts strings through the wrapped cipher.
 * Text is handled as UTF-8, and ciphertext is written as unpadded URL-safe Base64. The key is
 * fixed in the constructor, while setAlgorithm can change the cipher algorithm string afterwards.
 */
package com.torrerio.services.util;

import com.torrerio.services.util.encryption.impl.AESCipherWrapper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

/**
 * 以字符串密钥（如 tokenKey）进行 AES 加解密，密文为 URL 安全、不补位的 Base64 文本：令牌原样放在 URL 中，
 * 服务端（TokenRequestUtil.getTokenFromQueryString）读取查询串的原文。解密也接受标准 Base64。
 */
public class AESCipher {

    /**
     * 默认初始向量（16 字节）。
     */
    public static final byte[] IV_DEFAULT = new byte[16];

    /**
     * 16 bytes give a 128-bit key.
     */
    private static final int DEFAULT_KEY_LENGTH = 16;

    /**
     * 32 bytes give a 256-bit key, which is the whole SHA-256 digest.
     */
    private static final int LONG_KEY_LENGTH = 32;

    private final AESCipherWrapper cipher = new AESCipherWrapper();

    public AESCipher(String tokenKey) {
        this(tokenKey, false);
    }

    /**
     * @param longKey 为 true 时使用 256 位密钥，否则使用 128 位密钥。
     */
    public AESCipher(String tokenKey, boolean longKey) {
        byte[] keyBytes = getAESKeyBytes(tokenKey, longKey ? LONG_KEY_LENGTH : DEFAULT_KEY_LENGTH);
        cipher.init(new SecretKeySpec(keyBytes, "AES"), "AES");
    }

    /**
     * 由字符串密钥派生 128 位 AES 密钥。
     */
    public static byte[] getAESKeyBytes(String key) {
        return getAESKeyBytes(key, DEFAULT_KEY_LENGTH);
    }

    /**
     * 由字符串密钥派生指定字节数（16、24 或 32）的 AES 密钥：取密钥 UTF-8 字节的 SHA-256 摘要的前 length 个字节。
     */
    public static byte[] getAESKeyBytes(String key, int length) {
        if (key == null) {
            throw new IllegalArgumentException(CommonResource.nullArg("key"));
        }
        try {
            // A SHA-256 digest is always 32 bytes, so length 16 keeps its first half and length 32
            // keeps all of it.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(digest, length);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this path is not expected to
            // be reached.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public String getAlgorithm() {
        return cipher.getAlgorithm();
    }

    public void setAlgorithm(String algorithm) {
        cipher.setAlgorithm(algorithm);
    }

    public String encrypt(String text) throws UnsupportedEncodingException {
        // The URL-safe alphabet uses - and _ in place of + and /, and no trailing = is written. A
        // null text fails with NullPointerException.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.encrypt(text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String text) throws UnsupportedEncodingException {
        // Mapping + and / to their URL-safe forms lets standard Base64 input decode as well; the
        // decoder accepts input with or without = padding.
        byte[] encrypted = Base64.getUrlDecoder().decode(text.replace('+', '-').replace('/', '_'));
        return new String(cipher.decrypt(encrypted), StandardCharsets.UTF_8);
    }
}
