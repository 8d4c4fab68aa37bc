/*
 * A value holder whose readiness can be checked before its value is read.
 */
package com.torrerio.sps.core.workflow;

public interface IReference<T> {
    boolean isValueReady();

    T getRefValue();
}
