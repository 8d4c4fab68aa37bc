package com.torrerio.server.common;

/**
 * 消息队列的客户端：向其他节点发送消息。
 */
public interface MQClient {
    /**
     * @throws MessageException when the message cannot be handed to the queue
     */
    void sendMessage(Message<?> message) throws MessageException;
}
