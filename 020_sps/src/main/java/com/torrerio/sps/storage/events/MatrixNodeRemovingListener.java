/*
 * Listener interface whose single method receives a MatrixNodeRemovingEvent.
 */
package com.torrerio.sps.storage.events;

import java.util.EventListener;

public interface MatrixNodeRemovingListener<T> extends EventListener {
    void matrixNodeRemoving(MatrixNodeRemovingEvent<T> e);
}
