/*
 * Exposes a boolean multi-instance flag through a paired getter and setter.
 */
package com.torrerio.services.components.spi;

/**
 * 组件实现此接口来获得多实例功能支持
 */
public interface MultiInstanceSupported {

    boolean isMultiInstance();

    void setMultiInstance(boolean multiInstance);
}
