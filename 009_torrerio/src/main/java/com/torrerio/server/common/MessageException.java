/*
 * A checked exception for message sending; MQClient.sendMessage declares it when a message cannot
 * be queued.
 */
package com.torrerio.server.common;

public class MessageException extends Exception {
    private static final long serialVersionUID = 1L;

    public MessageException(String message) {
        super(message);
    }

    public MessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
