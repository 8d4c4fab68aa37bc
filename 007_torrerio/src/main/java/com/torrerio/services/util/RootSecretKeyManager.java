/*
 * Holds one process-wide root secret key. init picks a loader through the factory, and
 * getSecretKeySpec loads the key on its first call and returns the cached key afterwards. Without
 * a prior init, a default setting decides the loader. clean clears the key, loader, factory and
 * static instance, so getInstance then builds a fresh manager.
 */
package com.torrerio.services.util;

import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.server.config.RootSecretKeySetting;

import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootSecretKeyManager {

    private static final Logger logger = LoggerFactory.getLogger(RootSecretKeyManager.class);

    private static RootSecretKeyManager instance;

    private SecretKeySpec secretKeySpec;

    private RootSecretKeyLoadProvider loadProvider;

    private RootSecretKeySetting rootSecretKeySetting;

    private RootSecretKeyLoadProviderFactory loadProviderFactory;

    public RootSecretKeySetting getRootSecretKeySetting() {
        return rootSecretKeySetting;
    }

    public RootSecretKeyManager() {
        loadProviderFactory = new RootSecretKeyLoadProviderFactory();
    }

    public static RootSecretKeyManager getInstance() {
        if (instance == null) {
            instance = new RootSecretKeyManager();
        }
        return instance;
    }

    public void init(RootSecretKeySetting setting) {
        this.init(setting, null);
    }

    public void init(RootSecretKeySetting setting, CipherKeySetting cipherKeySetting) {
        // A null setting becomes defaults, which then decide the load mode.
        if (setting == null) {
            setting = new RootSecretKeySetting();
        }
        // A key already held in secretKeySpec is kept; only clean forces a new load.
        loadProvider = loadProviderFactory.creatRootSecretKeyLoadProvider(setting, cipherKeySetting);
        rootSecretKeySetting = setting;
    }

    /**
     * 获取用于加密/解密操作的根密钥，首次调用时通过加载器加载并缓存。
     */
    public SecretKeySpec getSecretKeySpec() {
        if (this.secretKeySpec != null) {
            return this.secretKeySpec;
        }
        if (this.loadProvider == null) {
            this.loadProvider = loadProviderFactory.creatRootSecretKeyLoadProvider(new RootSecretKeySetting(), null);
        }
        this.secretKeySpec = this.loadProvider.getSecretKey();
        return this.secretKeySpec;
    }

    /**
     * Because this object's factory is nulled, later use goes through getInstance, which builds a
     * new manager with its own factory.
     */
    public void clean() {
        this.secretKeySpec = null;
        this.rootSecretKeySetting = null;
        instance = null;
        this.loadProvider = null;
        this.loadProviderFactory = null;
    }
}
