package com.torrerio.server.config;

public class RelayServiceInfo {
    public Object serviceName;
    public RemoteService remoteService;
}
