package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * <p>WorkspaceObserver 的一个默认实现。
 * <p>本实现不会观察工作空间，不会有任何额外的检查，它仅仅设置一个工作空间和获取工作空间。
 */
public class DefaultWorkspaceObserver implements WorkspaceObserver {

    /**
     * setWorkspace stores any value, including null, without validation.
     */
    private Workspace workspace = null;

    /**
     * Listeners are discarded and never notified.
     */
    @Override
    public void addListener(WorkspaceChangeListener listener) {
        // nothing to do
    }

    @Override
    public void dispose() {
        // nothing to do
    }

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }

    @Override
    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public void start() {
        // nothing to do
    }

    @Override
    public void pause() {
        // nothing to do
    }

    @Override
    public void resume() {
        // nothing to do
    }

    /**
     * Intentionally empty, because no listeners are kept.
     */
    @Override
    public void workspaceChanged() {

    }
}
