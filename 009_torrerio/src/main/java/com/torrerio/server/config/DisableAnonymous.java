package com.torrerio.server.config;

public class DisableAnonymous {
    /**
     * False unless set explicitly.
     */
    public boolean enable = false;
}
