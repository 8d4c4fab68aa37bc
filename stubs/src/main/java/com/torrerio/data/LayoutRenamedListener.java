package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for LayoutRenamedEvent.
 */
public interface LayoutRenamedListener extends EventListener {

    void layoutRenamed(LayoutRenamedEvent event);
}
