package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for LayoutClearedEvent.
 */
public interface LayoutClearedListener extends EventListener {

    void layoutCleared(LayoutClearedEvent event);
}
