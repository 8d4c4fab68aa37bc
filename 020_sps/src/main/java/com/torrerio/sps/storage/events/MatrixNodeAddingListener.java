/*
 * Listener interface whose single method receives a MatrixNodeAddingEvent.
 */
package com.torrerio.sps.storage.events;

import java.util.EventListener;

public interface MatrixNodeAddingListener<T> extends EventListener {
    void matrixNodeAdding(MatrixNodeAddingEvent<T> e);
}
