package com.torrerio.server.api;

/**
 * 服务实例所用的服务接口（如 REST、WMS 的 servlet）；由服务容器交给服务实例。
 */
public interface ServiceInterface {
}
