/*
 * Listener interface whose single method receives a MatrixNodeRemovedEvent.
 */
package com.torrerio.sps.storage.events;

import java.util.EventListener;

public interface MatrixNodeRemovedListener<T> extends EventListener {
    void matrixNodeRemoved(MatrixNodeRemovedEvent<T> e);
}
