package com.torrerio.server.common;

/**
 * 消息队列中消息的类型。
 */
public enum MessageType {
    /** 服务配置的变更。 */
    ServiceConfigMessage
}
