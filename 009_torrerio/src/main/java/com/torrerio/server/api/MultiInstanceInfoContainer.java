package com.torrerio.server.api;

public class MultiInstanceInfoContainer {
    public boolean supportMultiInstance(String arg0) {
        return false;
    }
}
