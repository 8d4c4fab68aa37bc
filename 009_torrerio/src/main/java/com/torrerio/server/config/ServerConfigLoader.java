/*
 * Interface with two methods taking a Config: an initial load and an update.
 */
package com.torrerio.server.config;

/**
 * 把配置装入服务器配置（ServerConfiguration），以及在配置变化后更新它。
 */
public interface ServerConfigLoader {
    void load(Config config);

    void update(Config config);
}
