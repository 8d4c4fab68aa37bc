/*
 * Receives configuration change callbacks. The variant that also takes event logs does nothing
 * unless an implementation overrides it.
 */
package com.torrerio.server.config;

import com.torrerio.server.commontypes.ServiceConfigEventLog;

import java.util.List;

public interface ConfigListener {
    void handleChange(Config sourceConfig);

    /**
     * 此接口传递对应的ServiceConfigEventLog集合
     * 由底层策略决定是否做修改
     */
    default void handleChange(Config updatedConfig, List<ServiceConfigEventLog> configChangeEvents) {

    }
}
