package com.torrerio.sps.core.parameters;

/**
 * Provider of one value of T; getValue may compute it only when called.
 */
public interface ISingleValueProvider<T> extends IValueProvider<T> {

    /***
     * Get strong type DataDefinition
     */
    @Override
    ISingleDataDefinition<T> getDataDefinition();

    /**
     * return strong type value
     * 因为存在lazyLoading，所以可能获取时才真正计算
     */
    T getValue();

    /**
     * Empty text by default; override to keep the raw text behind the value.
     */
    default String getTextValue() {
        return "";
    }

    default void cleanValue() {
    }

}
