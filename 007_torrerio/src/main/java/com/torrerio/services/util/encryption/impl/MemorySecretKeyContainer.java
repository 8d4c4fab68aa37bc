/*
 * Caches key specs and key descriptions in two concurrent maps indexed by the same key ID.
 * putSecretKey always stores the description, so a description can exist without a key.
 */
package com.torrerio.services.util.encryption.impl;

import com.torrerio.services.util.encryption.SecretKeyContainer;
import com.torrerio.services.util.encryption.SecretKeyInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.spec.SecretKeySpec;

/**
 * 内存中的密钥缓存，按密钥 ID 存取。
 */
public class MemorySecretKeyContainer implements SecretKeyContainer {

    private final Map<String, SecretKeySpec> keys = new ConcurrentHashMap<>();

    private final Map<String, SecretKeyInfo> keyInfos = new ConcurrentHashMap<>();

    @Override
    public SecretKeySpec getSecretKey(String keyID) {
        return keyID == null ? null : keys.get(keyID);
    }

    @Override
    public SecretKeyInfo getSecretKeyInfo(String keyID) {
        SecretKeyInfo info = keyID == null ? null : keyInfos.get(keyID);
        // Callers receive a new SecretKeyInfo built from the stored one, not the stored object
        // itself.
        return info == null ? null : new SecretKeyInfo(info);
    }

    @Override
    public void putSecretKey(SecretKeyInfo secretKeyInfo, SecretKeySpec secretKey) {
        // ConcurrentHashMap rejects a null ID with NullPointerException.
        String keyID = secretKeyInfo.encrptKeyID;
        keyInfos.put(keyID, secretKeyInfo);
        // A null key clears any key cached under this ID and leaves only the description.
        if (secretKey == null) {
            keys.remove(keyID);
        } else {
            keys.put(keyID, secretKey);
        }
    }

    @Override
    public boolean removeSecretKey(String keyID) {
        if (keyID == null) {
            return false;
        }
        keys.remove(keyID);
        // Returns true only when a description was stored; a key without a description is still
        // removed, but the call reports false.
        return keyInfos.remove(keyID) != null;
    }
}
