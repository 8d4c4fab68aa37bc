/*
 * Interface for reading the scheduled restart setting and replacing it with a new one.
 */
package com.torrerio.server.config;

/**
 * 管理服务的定时重启设置。
 */
public interface ServerRestartManager {
    ScheduledRestartSetting getScheduledRestartSetting();

    void updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestartSetting);
}
