package com.torrerio.services;

import java.util.List;

/**
 * 服务接口（如 WMS、WFS、REST）运行时的上下文：取得接口所用的组件与接口配置。
 */
public interface InterfaceContext {

    <T> List<T> getComponents(Class<T> clz);

    <T> T getConfig(Class<T> clz);
}
