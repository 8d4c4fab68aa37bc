/*
 * Enum of message queue middleware types; it has a single constant.
 */
package com.torrerio.server.config;

/**
 * 消息队列中间件的类型。
 */
public enum MQMiddlewType {
    RABBITMQ
}
