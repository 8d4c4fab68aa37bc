package com.torrerio.services.ogc;

/**
 * KVP(Key-Value-Pair)参数正确性验证方式
 */
public enum VerifyMode {
    /**
     * 默认模式。
     */
    DEFAULT,
    /**
     * 严格模式。
     */
    STANDARD;
}
