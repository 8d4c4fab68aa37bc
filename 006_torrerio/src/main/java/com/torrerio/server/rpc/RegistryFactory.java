package com.torrerio.server.rpc;

/**
 * 创建并管理 {@link Registry}
 */
public interface RegistryFactory {
    void start();

    Registry get();

    void stop();
}
