/*
 * A single setter through which an adapter receives its provider context.
 */
package com.torrerio.services.components.spi;

/**
 * 需要获得适配器上下文的适配器实现此接口，适配器创建后由容器设置上下文。
 */
public interface ProviderContextAware {

    void setProviderContext(ProviderContext providerContext);
}
