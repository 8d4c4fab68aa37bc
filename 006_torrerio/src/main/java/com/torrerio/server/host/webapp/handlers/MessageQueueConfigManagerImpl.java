/*
 * Caches the message queue configuration in a volatile field. The first read with nothing cached
 * fetches it from the server configuration reached through the dispatcher handler, and either
 * update method replaces the cached value. Both update methods only set the field; neither writes
 * anything back to the server configuration.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MessageQueueConfigManager;

/**
 * 消息队列配置的管理：配置取自服务器配置，更新后保存在这里
 */
public class MessageQueueConfigManagerImpl extends AbstractServerConfigurationListener implements MessageQueueConfigManager {
    private final ServiceDispatcherHandler handler;
    private volatile MessageQueueConfig messageQueueConfig;

    public MessageQueueConfigManagerImpl(ServiceDispatcherHandler handler) {
        this.handler = handler;
    }

    @Override
    public MessageQueueConfig getMessageQueueConfig() {
        // Read once into a local, so the null check and the return use the same value even if an
        // update runs concurrently.
        MessageQueueConfig config = messageQueueConfig;
        // No lock is taken. Two threads finding null at once both fetch from the server
        // configuration, and the later store wins.
        if (config == null) {
            // The handler's server and its configuration must be available by the first read; a
            // null there throws NullPointerException.
            config = handler.getServer().getConfig().getMessageQueueConfig();
            messageQueueConfig = config;
        }
        return config;
    }

    @Override
    public void updateMessageQueueConfig(MessageQueueConfig messageQueueConfig) {
        // Passing null makes the next read fetch from the server configuration again.
        this.messageQueueConfig = messageQueueConfig;
    }

    @Override
    public void onMessageQueueConfigUpdated(MessageQueueConfig messageQueueConfig) {
        this.messageQueueConfig = messageQueueConfig;
    }
}
