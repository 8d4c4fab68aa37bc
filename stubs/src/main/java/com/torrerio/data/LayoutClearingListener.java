package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for LayoutClearingEvent.
 */
public interface LayoutClearingListener extends EventListener {

    void layoutClearing(LayoutClearingEvent event);
}
