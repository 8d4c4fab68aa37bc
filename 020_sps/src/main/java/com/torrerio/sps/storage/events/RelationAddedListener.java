/*
 * Listener interface whose single method receives a RelationAddedEvent.
 */
package com.torrerio.sps.storage.events;

import java.util.EventListener;

public interface RelationAddedListener<T> extends EventListener {
    void relationAdded(RelationAddedEvent<T> e);
}
