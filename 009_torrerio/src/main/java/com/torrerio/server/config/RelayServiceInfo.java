/*
 * Plain holder of two public fields; it is not serializable and compares by identity.
 */
package com.torrerio.server.config;

public class RelayServiceInfo {
    public String serviceName;
    public RemoteService remoteService;
}
