/*
 * Declares the typed value source contract, whose providers report readiness as true by default.
 */
package com.torrerio.sps.core.parameters;

public interface IValueProvider<T> {

    /***
     * return strongly typed DataDefinition
     */
    IDataDefinition<T> getDataDefinition();

    default boolean isReady() {
        return true;
    }

}
