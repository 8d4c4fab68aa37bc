package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for LayoutAddedEvent.
 */
public interface LayoutAddedListener extends EventListener {

    void layoutAdded(LayoutAddedEvent event);
}
