/*
 * Listener interface whose single method receives a MatrixNodeAddedEvent.
 */
package com.torrerio.sps.storage.events;

import java.util.EventListener;

public interface MatrixNodeAddedListener<T> extends EventListener {
    void matrixNodeAdded(MatrixNodeAddedEvent<T> e);
}
