package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): workspace opened listener.
 */
public interface WorkspaceOpenedListener {
    void workspaceOpened(com.torrerio.data.WorkspaceOpenedEvent event);
}
