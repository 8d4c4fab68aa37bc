/*
 * Listener interface whose single method receives a RelationRemovedEvent.
 */
package com.torrerio.sps.storage.events;

import java.util.EventListener;

public interface RelationRemovedListener<T> extends EventListener {
    void relationRemoved(RelationRemovedEvent<T> e);
}
