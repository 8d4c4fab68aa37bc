/*
 * Wraps JCA RSA operations around Base64 text. genPkcs8RsaPrivateKey creates a key,
 * parseRsaPrivateKey reads it back, and extractPublicKey rebuilds its public half.
 * encryptByRSAPublicKey and decryptByRSAPrivateKey form the matching encrypt and decrypt pair.
 * Checked security exceptions are rethrown as unchecked ones that carry the original as the cause.
 */
package com.torrerio.services.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA 加解密：密钥与密文均为 Base64 文本，私钥为 PKCS#8 编码，公钥为 X.509 编码，填充为 PKCS#1。
 */
public final class RSAEncryptionUtil {

    private static final String RSA = "RSA";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSAEncryptionUtil() {
    }

    private static byte[] decodeKey(String keyText) {
        // Strips PEM marker lines and all whitespace so that both bare Base64 and PEM text decode;
        // malformed Base64 makes the decoder throw IllegalArgumentException.
        String base64 = keyText.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.getDecoder().decode(base64);
    }

    /**
     * 生成指定位数的 RSA 私钥，返回其 PKCS#8 编码的 Base64 文本。
     */
    public static String genPkcs8RsaPrivateKey(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA);
            generator.initialize(bits);
            return Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        } catch (GeneralSecurityException e) {
            // Only getInstance throws a checked exception here, when RSA is unavailable, and it is
            // rethrown as IllegalStateException.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * 解析 PKCS#8 编码（Base64，可带 PEM 首尾行）的 RSA 私钥。
     */
    public static PrivateKey parseRsaPrivateKey(String pkcs8PrivateKey) {
        try {
            return KeyFactory.getInstance(RSA).generatePrivate(new PKCS8EncodedKeySpec(decodeKey(pkcs8PrivateKey)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * 由 RSA 私钥得出对应的公钥；私钥不含公钥指数时返回 null。
     */
    public static PublicKey extractPublicKey(PrivateKey privateKey) {
        // Only CRT-form keys expose the public exponent; any other PrivateKey yields null, so
        // callers must check the result.
        if (!(privateKey instanceof RSAPrivateCrtKey)) {
            return null;
        }
        RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) privateKey;
        try {
            // The public key is the private key's modulus paired with its public exponent.
            return KeyFactory.getInstance(RSA)
                    .generatePublic(new RSAPublicKeySpec(crtKey.getModulus(), crtKey.getPublicExponent()));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * 用 X.509 编码（Base64）的公钥加密文本（UTF-8），返回 Base64 密文。
     */
    public static String encryptByRSAPublicKey(String text, String publicKey) {
        try {
            // The key text is parsed again on every call; no parsed key is kept between calls.
            PublicKey key = KeyFactory.getInstance(RSA).generatePublic(new X509EncodedKeySpec(decodeKey(publicKey)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding caps the plaintext at the modulus size minus 11 bytes, for
            // example 245 UTF-8 bytes for a 2048-bit key. Longer input fails in doFinal and
            // surfaces as IllegalArgumentException. The padding is random, so the same text gives
            // different ciphertext on each call.
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * 用私钥解密 Base64 密文，返回 UTF-8 文本。
     */
    public static String decryptByRSAPrivateKey(String cipherText, PrivateKey privateKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // A wrong key or corrupted ciphertext fails the padding check in doFinal and is
            // reported as IllegalArgumentException.
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
