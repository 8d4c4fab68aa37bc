/*
 * Callbacks around a workspace reopen; the first two receive the workspace and the last only
 * signals completion.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * 工作空间更新（重新打开）过程的监听器。
 */
public interface WorkspaceUpdateListener {

    void beforeUpdateWorkspace(Workspace workspace);

    void afterWorkspaceReOpened(Workspace workspace);

    void workspaceUpdated();
}
