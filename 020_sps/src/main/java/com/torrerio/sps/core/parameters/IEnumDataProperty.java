/*
 * Data property that exposes an array of items of type T.
 */
package com.torrerio.sps.core.parameters;

public interface IEnumDataProperty<T> extends IDataProperty {
    T[] getItems();
}
