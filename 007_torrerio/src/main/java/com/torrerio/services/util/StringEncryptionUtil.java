/*
 * Encrypts strings into the form ENC@[ciphertext] and reverses it, using either a caller's
 * SecretKeySpec or, when none is given, a root cipher built once from RootSecretKeyManager and
 * cached. Five random characters from SALT_CHARS are appended before encryption and the last five
 * are removed after decryption, so equal inputs give different ciphertexts. Most failures in
 * either direction return the input text instead of throwing. decrypt also accepts unwrapped text
 * and tries it as bare ciphertext.
 */
package com.torrerio.services.util;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.services.util.encryption.Cipher;
import com.torrerio.services.util.encryption.EncryptionManager;
import com.torrerio.services.util.encryption.impl.AESCipherWrapper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class StringEncryptionUtil {
    private static final String ENC_PREFIX = "ENC@[";
    private static final String ENC_SUFFIX = "]";
    private static final int SALT_LENGTH = 5;
    private static final char[] SALT_CHARS = "abcdefghighlmnoprstuvwxyzABCDEFGHIGHLMNOPRSTUVWXYZ0123456789~!@#$%^&*()_+-=}{]["
            .toCharArray();
    private static final int TOKEN_KEY_LENGTH = 32;
    
	/**
	 * Set lazily by getRootCipher or directly by setRootCipher. Once non-null, it is reused by
	 * every call made without a key.
	 */
	private static Cipher rootCipher = null;
    
	private StringEncryptionUtil() {
	    // 隐藏
	}
    
    public static boolean isEncrypted(String text) {
        return text.startsWith(ENC_PREFIX) && text.endsWith(ENC_SUFFIX);
    }

    @VisibleForTesting
    @Deprecated
    private static SecretKeySpec createKeySpec(String tokenKey) {
        if (tokenKey == null) {
            return null;
        }
        // Key bytes come from AESCipher.getAESKeyBytes with length 32. A null token gives a null
        // spec, which sends encrypt and decrypt to the root cipher.
        byte[] rawBytes = AESCipher.getAESKeyBytes(tokenKey, TOKEN_KEY_LENGTH);
        return new SecretKeySpec(rawBytes, "AES");
    }

    @VisibleForTesting
    @Deprecated
    protected static String encrypt(String text, String tokenKey) {
        return encrypt(text, createKeySpec(tokenKey));
    }

    public static String encrypt(String text, SecretKeySpec specKey) {
        // 如果text已加密过直接返回
        if (StringUtils.isBlank(text) || text.startsWith(ENC_PREFIX) && text.endsWith(ENC_SUFFIX)) {
            return text;
        }

        String encoded = null;
        // Only encoding, algorithm and missing-root-key errors are caught, and they return the
        // text unwrapped. Other runtime exceptions, such as an IllegalArgumentException from
        // getCipher, reach the caller.
        try {
            Cipher cipher = getCipher(specKey);
            // Example: "abc" with salt "k9#Qz" is encrypted as "abck9#Qz", and decrypt later cuts
            // those five characters off.
            String salt = SecureRandomTool.getInstance().getRandomSalt(SALT_LENGTH, SALT_CHARS);
            encoded = cipher.encrypt(text + salt);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | IllegalStateException e) {
            // 异常不返回加密结果，返回原字符串
            return text;
        }
        return ENC_PREFIX + encoded + ENC_SUFFIX;
    }

    public static String encrypt(String text) {
        return encrypt(text, (SecretKeySpec) null);
    }

    @VisibleForTesting
    @Deprecated
    public static String decrypt(String text, String tokenKey) {
        return decrypt(text, createKeySpec(tokenKey));
    }

    public static String decrypt(String text, SecretKeySpec specKey) {
        if (StringUtils.isBlank(text)) {
            return text;
        }
        
        if (text.startsWith(ENC_PREFIX) && text.endsWith(ENC_SUFFIX)) {
            int endIndex = text.length() - ENC_SUFFIX.length();
            // The inner part is trimmed, so "ENC@[]" or "ENC@[  ]" has empty content and is
            // returned as is.
            String content = text.substring(ENC_PREFIX.length(), endIndex).trim();
            
            if (StringUtils.isEmpty(content)) {
                return text;
            }
            
            String decoded;
            try {
                Cipher cipher = getCipher(specKey);
                decoded = cipher.decrypt(content);
            } catch (Exception e) {
                // 解密出现异常返回原字符串
                return text;
            }
            // Drops the salt: a decrypted "abck9#Qz" gives "abc".
            return decoded.substring(0, decoded.length() - SALT_LENGTH);
        } else {
            // Text without the wrapper is tried as bare ciphertext. A blank result or any
            // exception returns the text unchanged, so plain text passes through.
            String oldAlgorithm = null;
            AESCipherWrapper wrapped = null;
            try {
                Cipher cipher = getCipher(specKey);
                if (cipher instanceof AESCipherWrapper) {
                    wrapped = (AESCipherWrapper) cipher;
                    // 备份算法
                    oldAlgorithm = wrapped.getAlgorithm();
                }
                String decrypted = cipher.decrypt(text);
                return StringUtils.isBlank(decrypted) ? text : decrypted;
            } catch (Exception e) {
                // 遇到异常恢复算法
                if (oldAlgorithm != null && wrapped != null) {
                    wrapped.setAlgorithm(oldAlgorithm);
                }
                // 若解密最终还是出现异常则返回原字符串
                return text;
            }
        }
    }

    public static String decrypt(String text) {
        return decrypt(text, (SecretKeySpec) null);
    }
    
    /**
     * A null key selects the root cipher. Otherwise a new cipher is created on each call, using
     * the key's own algorithm.
     */
    protected static Cipher getCipher(SecretKeySpec specKey) throws IllegalArgumentException, IllegalStateException {
        if (specKey == null) {
            // 如果传null 就获取根秘钥
            return getRootCipher();
        }
        return EncryptionManager.getInstance().createCipher(specKey, specKey.getAlgorithm());
    }
    
    private static Cipher getRootCipher() throws IllegalArgumentException, IllegalStateException {
        if (rootCipher != null) {
            return rootCipher;
        }
        // 获取根秘钥
        SecretKeySpec rootSecretKeySpec = RootSecretKeyManager.getInstance().getSecretKeySpec();
        // Without a root key nothing is cached and IllegalStateException is thrown, which encrypt
        // turns into returning the plain text.
        if (rootSecretKeySpec == null) {
            throw new IllegalStateException("RootSecretKeySpec is null");
        }
        
        Cipher cipher = EncryptionManager.getInstance().createCipher(rootSecretKeySpec, rootSecretKeySpec.getAlgorithm());
        rootCipher = cipher;
        return cipher;
    }
    
    @VisibleForTesting
    protected static void setRootCipher(Cipher cipher) {
        StringEncryptionUtil.rootCipher = cipher;
    }
}
