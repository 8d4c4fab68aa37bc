/*
 * Client types for offline mobile authorization; IEXPRESS is the only one defined.
 */
package com.torrerio.server.config;

/**
 * 移动端离线授权的客户端类型。
 */
public enum ClientType {
    IEXPRESS
}
