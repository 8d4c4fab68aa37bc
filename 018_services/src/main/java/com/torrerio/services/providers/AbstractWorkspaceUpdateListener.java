/*
 * Implements beforeUpdateWorkspace, afterWorkspaceReOpened and workspaceUpdated as no-ops, so a
 * subclass overrides only the workspace update steps it reacts to.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * WorkspaceUpdateListener 的空实现，子类只覆盖关心的步骤。
 */
public abstract class AbstractWorkspaceUpdateListener implements WorkspaceUpdateListener {

    @Override
    public void beforeUpdateWorkspace(Workspace workspace) {
    }

    @Override
    public void afterWorkspaceReOpened(Workspace workspace) {
    }

    @Override
    public void workspaceUpdated() {
    }
}
