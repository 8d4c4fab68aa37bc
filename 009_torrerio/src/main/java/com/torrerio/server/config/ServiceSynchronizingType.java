/*
 * Lists the five kinds of service configuration entries that a synchronization can cover.
 */
package com.torrerio.server.config;

/**
 * 服务同步涉及到的类型
 */
public enum ServiceSynchronizingType {
    PROVIDER,
    PROVIDERSET,
    COMPONENT,
    COMPONENTSET,
    INTERFACE
}
