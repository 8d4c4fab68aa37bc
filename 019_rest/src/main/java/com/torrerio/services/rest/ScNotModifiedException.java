/*
 * Unchecked exception that signals the client's cached copy is still current; its message is
 * fixed.
 */
package com.torrerio.services.rest;

/**
 * 资源未修改（客户端缓存仍有效）时抛出，应答 304 Not Modified。
 */
public class ScNotModifiedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ScNotModifiedException() {
        super("Not Modified");
    }
}
