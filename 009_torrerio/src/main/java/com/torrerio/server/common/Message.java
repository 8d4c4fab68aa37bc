/*
 * messageEntity is typed T, so serializing a Message also needs its runtime value to be
 * serializable.
 */
package com.torrerio.server.common;

import java.io.Serializable;

/**
 * 经消息队列发送的消息：消息类型和消息内容。
 */
public class Message<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    public MessageType messageType;
    public T messageEntity;
}
