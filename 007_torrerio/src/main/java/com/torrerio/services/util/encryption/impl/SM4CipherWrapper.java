/*
 * Reuses the AES wrapper's mode and IV handling, but names the algorithm SM4 and pins Bouncy
 * Castle as the provider.
 */
package com.torrerio.services.util.encryption.impl;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM4 加解密器，由 Bouncy Castle 提供算法，模式与初始向量的处理同 {@link AESCipherWrapper}。
 */
public class SM4CipherWrapper extends AESCipherWrapper {

    static {
        // Registers Bouncy Castle at most once per JVM, when this class loads, so providerName can
        // be resolved by getInstance.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @Override
    protected String defaultAlgorithmName() {
        return "SM4";
    }

    @Override
    protected String providerName() {
        return BouncyCastleProvider.PROVIDER_NAME;
    }
}
