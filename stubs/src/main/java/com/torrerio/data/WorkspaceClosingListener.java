package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): workspace closing listener.
 */
public interface WorkspaceClosingListener {
    void workspaceClosing(com.torrerio.data.WorkspaceClosingEvent arg0);
}
