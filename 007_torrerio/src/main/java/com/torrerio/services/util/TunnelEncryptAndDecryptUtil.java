/*
 * Decrypts an RSA-protected key payload by delegating to RSAEncryptionUtil, and encrypts or
 * decrypts UTF-8 strings with AES-GCM, carrying the ciphertext as Base64 text. The AES methods
 * take the key and IV as plain strings and use their UTF-8 bytes directly, so the key string must
 * encode to 16, 24 or 32 bytes. Any failure in either direction is rethrown as
 * IllegalArgumentException.
 */
package com.torrerio.services.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * @description 地图reTunnel功能,从服务端请求所得密文的加解密解析工具
 **/
public class TunnelEncryptAndDecryptUtil {

    private static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;
    private static final String PARSE_ERROR_MESSAGE = "Parsing cipher text failed";
    private static final String AES_ALGORITHM = "AES";
    private static final String AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding";

    static {
        // Runs once, when the class loads. If a provider with the same name is already installed,
        // addProvider leaves the list unchanged.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Throwing here blocks instantiation even through reflection, since the class only offers
     * static methods.
     */
    private TunnelEncryptAndDecryptUtil() {
        throw new IllegalStateException("TunnelEncryptAndDecryptUtil.class");
    }

    /**
     * 获取从服务端发送过来的加密后的AES密钥及IV解析工具方法
     * @param cipherKeyText 解析返回的密钥信息
     * @param privateKey 获取的RSA私钥
     * @return 返回aes密钥和iv的json字符串
     */
    public static String getAESKeyAndIV(String cipherKeyText, PrivateKey privateKey) {
        return RSAEncryptionUtil.decryptByRSAPrivateKey(cipherKeyText, privateKey);
    }

    /**
     * AES加密工具方法
     * @param content 加密内容
     * @param encryptPass 密钥
     * @param iv 初始化向量
     * @return 加密后的字符串
     */
    public static String AESEncrypt(String content, String encryptPass, String iv) {
        try {
            Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
            // The GCM tag is 128 bits. A 16-character ASCII key gives AES-128, while a 20-byte key
            // fails with InvalidKeyException.
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(encryptPass.getBytes(UTF8_CHARSET), AES_ALGORITHM),
                    new GCMParameterSpec(128, iv.getBytes(UTF8_CHARSET)));
            // GCM appends the 16-byte tag to the ciphertext. For example, 5 content bytes give 21
            // output bytes, which become 28 Base64 characters.
            byte[] encrypted = cipher.doFinal(content.getBytes(UTF8_CHARSET));
            return new String(Base64.getEncoder().encode(encrypted),UTF8_CHARSET);
        } catch (Exception e) {
            // Null arguments, bad key lengths and unavailable ciphers all end up here.
            throw new IllegalArgumentException("Encrypt failed");
        }
    }

    /**
     * AES解密工具方法
     * @param base64Content Base64 编码的密文信息
     * @param encryptPass 密钥
     * @param iv 初始化向量
     * @return 解析后信息
     */
    public static String AESDecrypt(String base64Content, String encryptPass, String iv) {
        byte[] decryptFrom;
        try {
            decryptFrom = Base64.getDecoder().decode(base64Content.getBytes(UTF8_CHARSET));
            Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(encryptPass.getBytes(UTF8_CHARSET), AES_ALGORITHM),
                    new GCMParameterSpec(128, iv.getBytes(UTF8_CHARSET)));
            // doFinal checks the tag first. A wrong key or IV, or altered data, throws
            // AEADBadTagException, which is caught below.
            byte[] decryptResult = cipher.doFinal(decryptFrom);
            return new String(decryptResult,UTF8_CHARSET);
        } catch (Exception e) {
            // Malformed Base64 also arrives here. The original exception is kept as the cause.
            throw new IllegalArgumentException(PARSE_ERROR_MESSAGE, e);
        }
    }
}
