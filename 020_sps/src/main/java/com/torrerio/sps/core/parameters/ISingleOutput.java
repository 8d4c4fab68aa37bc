package com.torrerio.sps.core.parameters;

/**
 * Output whose data definition is narrowed to a single value of T.
 */
public interface ISingleOutput<T> extends IOutput<T> {

    /***
     * Get strong type DataDefinition
     */
    @Override
    ISingleDataDefinition<T> getDataDefinition();

    /***
     * return strong type value
     * 因为存在lazyLoading，所以可能获取时才真正计算
     */
    T getValue();
}
