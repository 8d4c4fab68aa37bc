package com.torrerio.server.config;

/**
 *  配置监控器
 *
 *  配置监控器用于监控配置文件变更，能定制监控策略和生命周期管理，当监控到配置变更，
 *  会触发监听器 {@link com.torrerio.server.config.ConfigListener} 来处理变更内容。
 *
 */
public interface ConfigMonitor {
    /**
     * 恢复正常监控
     */
    public void resume();

    /**
     * 暂停监控，发生在因更新产生变更造成的事件，避免监控配置变更引起无限循环
     */
    public void pause();

    /**
     * 运行监控
     */
    public void start();

    /**
     * 停止监控
     */
    public void stop();

    /**
     * 添加配置监听器
     */
    default public void addListener(ConfigListener configListener) {
    }
}
