/*
 * A directed link between two endpoints that can be connected or disconnected.
 */
package com.torrerio.sps.core.workflow;

public interface IRelation<T> {
    T getFrom();

    T getTo();

    boolean connect();

    boolean disconnect();
}
