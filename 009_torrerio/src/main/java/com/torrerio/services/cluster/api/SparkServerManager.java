package com.torrerio.services.cluster.api;

import com.torrerio.server.config.SparkServerSetting;

/**
 * Spark 服务管理器：提供 Spark 服务设置与 Web UI 端口，设置更新时通知监听器。保存在 ServletContext 中，键为本接口的类名。
 */
public interface SparkServerManager {

    SparkServerSetting getSparkServerSetting();

    int getWebUiPort();

    void addSparkSettingUpdateListener(SparkSettingUpdateListener listener);
}
