package com.torrerio.data;

import java.util.EventListener;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): listens for LayoutRenamingEvent.
 */
public interface LayoutRenamingListener extends EventListener {

    void layoutRenaming(LayoutRenamingEvent event);
}
