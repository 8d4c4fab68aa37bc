package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for LayoutRemovingEvent.
 */
public interface LayoutRemovingListener extends EventListener {

    void layoutRemoving(LayoutRemovingEvent event);
}
