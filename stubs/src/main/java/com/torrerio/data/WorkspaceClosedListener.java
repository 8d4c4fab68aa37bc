package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): workspace closed listener.
 */
public interface WorkspaceClosedListener {
    void workspaceClosed(com.torrerio.data.WorkspaceClosedEvent event);
}
