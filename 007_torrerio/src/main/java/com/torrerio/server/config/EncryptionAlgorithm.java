/*
 * Names the algorithms a key setting may use; CipherKeySetting stores one of them as text, AES by
 * default.
 */
package com.torrerio.server.config;

/**
 * 加密的算法
 */
public enum EncryptionAlgorithm {
    AES,
    SM4
}
