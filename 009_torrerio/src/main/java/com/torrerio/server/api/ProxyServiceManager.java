/*
 * Read-only: one method returns the list of proxied service descriptions.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ProxyServiceInfo;

import java.util.List;

/**
 * 管理经本服务代理的外部服务。
 */
public interface ProxyServiceManager {
    List<ProxyServiceInfo> getProxyServices();
}
