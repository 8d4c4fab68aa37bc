/*
 * Gives read and replace access to the HAR log settings.
 */
package com.torrerio.server.config;

/**
 * 管理 HTTP 存档（HAR）日志的设置。
 */
public interface HarLogConfigManager {
    HarLogConfig getHarLogConfig();

    void update(HarLogConfig harLogConfig);
}
