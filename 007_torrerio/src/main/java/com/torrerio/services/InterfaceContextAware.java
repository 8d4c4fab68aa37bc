/*
 * Callback through which a creator injects the InterfaceContext into an object.
 */
package com.torrerio.services;

/**
 * 需要接口上下文的对象，由创建者注入 InterfaceContext。
 */
public interface InterfaceContextAware {

    void setInterfaceContext(InterfaceContext interfaceContext);
}
