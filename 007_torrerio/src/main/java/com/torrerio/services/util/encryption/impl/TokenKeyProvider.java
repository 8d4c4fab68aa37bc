/*
 * Derives secret keys from one shared tokenKey, for the ServiceToken and SensitiveConfiguration
 * scenarios only. loadSecretKey records each key setting under a scenario-qualified ID.
 * getSecretKeySpec looks that setting up and turns tokenKey into key bytes of the setting's
 * length. No key spec is returned until a token key is set.
 */
package com.torrerio.services.util.encryption.impl;

import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.services.util.AESCipher;
import com.torrerio.services.util.encryption.EncryptionScenario;
import com.torrerio.services.util.encryption.SecretKeyInfo;
import com.torrerio.services.util.encryption.SecretKeyProvider;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * 由服务器的 tokenKey 派生密钥，只服务于 ServiceToken 和 SensitiveConfiguration 两个场景。
 * 密钥长度（位）与算法取自所加载的密钥设置。
 */
public class TokenKeyProvider implements SecretKeyProvider {

    private static final int TOKEN_KEY_LENGTH = 32;

    private static final char[] TOKEN_KEY_CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    /**
     * Keyed as the scenario name, a colon and the key ID, for example "ServiceToken:k1", so one ID
     * can carry different settings in each scenario.
     */
    private final Map<String, CipherKeySetting> settings = new ConcurrentHashMap<>();

    private volatile String tokenKey;

    private static boolean isServed(EncryptionScenario scenario) {
        return scenario == EncryptionScenario.ServiceToken || scenario == EncryptionScenario.SensitiveConfiguration;
    }

    private static String settingKey(String keyID, EncryptionScenario scenario) {
        return scenario.name() + ":" + keyID;
    }

    /**
     * 设置 tokenKey；为空时生成一个随机的 tokenKey。
     */
    public void setTokenKey(String tokenKey) {
        // A blank input is replaced by 32 characters drawn with SecureRandom from letters and
        // digits; each blank call makes a different key, which changes every key derived
        // afterwards.
        if (StringUtils.isBlank(tokenKey)) {
            SecureRandom random = new SecureRandom();
            char[] chars = new char[TOKEN_KEY_LENGTH];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = TOKEN_KEY_CHARS[random.nextInt(TOKEN_KEY_CHARS.length)];
            }
            tokenKey = new String(chars);
        }
        this.tokenKey = tokenKey;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    @Override
    public void loadSecretKey(List<CipherKeySetting> workKeySettings, EncryptionScenario scenario) {
        // Null lists and other scenarios are ignored without error.
        if (workKeySettings == null || !isServed(scenario)) {
            return;
        }
        for (CipherKeySetting setting : workKeySettings) {
            // A later setting with the same ID in the same scenario replaces the earlier one.
            settings.put(settingKey(setting.keyID, scenario), setting.copy());
        }
    }

    @Override
    public void unloadSecretKey(List<CipherKeySetting> workKeySettings, EncryptionScenario scenario) {
        if (workKeySettings == null || !isServed(scenario)) {
            return;
        }
        for (CipherKeySetting setting : workKeySettings) {
            settings.remove(settingKey(setting.keyID, scenario));
        }
    }

    @Override
    public Optional<SecretKeySpec> getSecretKeySpec(String secretKeyID, EncryptionScenario scenario) {
        if (StringUtils.isBlank(secretKeyID) || !isServed(scenario) || tokenKey == null) {
            return Optional.empty();
        }
        CipherKeySetting setting = settings.get(settingKey(secretKeyID, scenario));
        if (setting == null) {
            return Optional.empty();
        }
        // The setting's key length is in bits, so a 256-bit setting asks for 32 bytes.
        byte[] keyBytes = AESCipher.getAESKeyBytes(tokenKey, setting.getKeyLength() / 8);
        return Optional.of(new SecretKeySpec(keyBytes, setting.getAlgorithm()));
    }

    @Override
    public Optional<SecretKeyInfo> getSecretKeyInfo(String secretKeyID, EncryptionScenario scenario) {
        if (StringUtils.isBlank(secretKeyID) || !isServed(scenario)) {
            return Optional.empty();
        }
        CipherKeySetting setting = settings.get(settingKey(secretKeyID, scenario));
        // Unlike getSecretKeySpec, this answers even when no tokenKey has been set.
        return setting == null ? Optional.empty() : Optional.of(new SecretKeyInfo(setting));
    }
}
