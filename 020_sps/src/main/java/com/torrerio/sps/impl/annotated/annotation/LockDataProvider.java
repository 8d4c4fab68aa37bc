/*
 * Maps a source object of the declared source type to a derived value.
 */
package com.torrerio.sps.impl.annotated.annotation;

public interface LockDataProvider {
    Class getSourceType();
    Object get(Object source);
}
