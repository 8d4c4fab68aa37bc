/*
 * Listener interface whose single method receives a RelationRemovingEvent.
 */
package com.torrerio.sps.storage.events;

import java.util.EventListener;

public interface RelationRemovingListener<T> extends EventListener {
    void relationRemoving(RelationRemovingEvent<T> e);
}
