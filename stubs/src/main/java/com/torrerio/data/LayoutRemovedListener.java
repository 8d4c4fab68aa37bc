package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for LayoutRemovedEvent.
 */
public interface LayoutRemovedListener extends EventListener {

    void layoutRemoved(LayoutRemovedEvent event);
}
