/*
 * Keeps the server config and configuration in static volatile fields, so message handlers on
 * other threads see the latest values. Each stays null until its setter is called.
 */
package com.torrerio.server.common;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.ServerConfiguration;

/**
 * 保存消息队列的消息处理所用的服务器配置
 */
public class MQHandlerFactory {
    private static volatile Config config;
    private static volatile ServerConfiguration configuration;

    public static void setConfig(Config value) {
        config = value;
    }

    public static Config getConfig() {
        return config;
    }

    public static void setConfiguration(ServerConfiguration value) {
        configuration = value;
    }

    public static ServerConfiguration getConfiguration() {
        return configuration;
    }
}
