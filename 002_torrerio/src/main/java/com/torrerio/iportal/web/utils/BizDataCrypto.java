/*
 * Encrypts and decrypts business-level sensitive strings with an AES-style key derived from the
 * sensitive-info secret in the portal settings. Both public methods pass non-empty input, together
 * with a key spec built per call, to StringEncryptionUtil.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.util.AESCipher;
import com.torrerio.services.util.RootSecretKeyManager;
import com.torrerio.services.util.StringEncryptionUtil;

import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * 业务层敏感数据加解密
 *
 * <p>加解密 key 取自 IportalSetting 中的敏感信息配置
 */
public class BizDataCrypto {
    private static final int AES_KEY_LENGTH = 32;

    private BizDataCrypto() {
        // Do nothing
    }

    /**
     * 加密
     *
     * @param originalText 待加密内容
     * @return 返回加密后的字符串
     */
    public static String encrypt(String originalText) {
        // The reference starts out holding the input, so null or empty input comes back unchanged
        // without touching the key; the AtomicReference exists only so the lambda can assign the
        // result.
        AtomicReference<String> encryptedText = new AtomicReference<>(originalText);
        ActionOnCondition.of(StringUtils.isNotEmpty(originalText))
                .ifTrue(() -> encryptedText.set(StringEncryptionUtil.encrypt(originalText, buildSecretKeySpec())));
        return encryptedText.get();
    }

    /**
     * 解密
     *
     * @param encryptedText 待解密内容
     * @return 返回解密后的字符串
     */
    public static String decrypt(String encryptedText) {
        // Mirrors encrypt: null or empty ciphertext is returned as is, and only non-empty text
        // reaches StringEncryptionUtil.decrypt.
        AtomicReference<String> originalText = new AtomicReference<>(encryptedText);
        ActionOnCondition.of(StringUtils.isNotEmpty(encryptedText))
                .ifTrue(() -> originalText.set(StringEncryptionUtil.decrypt(encryptedText, buildSecretKeySpec())));
        return originalText.get();
    }

    /**
     * 构建 AES 加解密所需的密钥信息
     *
     * @return 密钥信息
     */
    private static SecretKeySpec buildSecretKeySpec() {
        // The algorithm name is borrowed from the root secret key, while the key bytes come from
        // the configured sensitive-info secret at a length of 32. Both are looked up again on
        // every call rather than cached here.
        String algorithm = RootSecretKeyManager.getInstance().getSecretKeySpec().getAlgorithm();
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        return new SecretKeySpec(AESCipher.getAESKeyBytes(iportalSetting.iportalSensitiveInfoSetting.secretKey, AES_KEY_LENGTH), algorithm);
    }
}
