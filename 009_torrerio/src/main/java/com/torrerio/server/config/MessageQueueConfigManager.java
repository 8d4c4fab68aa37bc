/*
 * Interface pairing a read of the message queue configuration with its update.
 */
package com.torrerio.server.config;

/**
 * 管理消息队列的设置。
 */
public interface MessageQueueConfigManager {
    MessageQueueConfig getMessageQueueConfig();

    void updateMessageQueueConfig(MessageQueueConfig messageQueueConfig);
}
