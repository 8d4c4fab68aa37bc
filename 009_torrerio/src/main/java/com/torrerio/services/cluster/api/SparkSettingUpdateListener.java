/*
 * Callback handed the new Spark server setting after it is updated.
 */
package com.torrerio.services.cluster.api;

import com.torrerio.server.config.SparkServerSetting;

/**
 * Spark 服务设置更新的监听器。
 */
public interface SparkSettingUpdateListener {

    void onSettingUpdated(SparkServerSetting newSetting);
}
