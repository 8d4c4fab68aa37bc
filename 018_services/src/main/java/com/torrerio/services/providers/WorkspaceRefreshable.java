/*
 * Declares one no-argument callback for each stage of a workspace refresh.
 */
package com.torrerio.services.providers;

/**
 * 使用工作空间的服务提供者：工作空间更新时先暂停，重新打开后刷新，完成后得到通知。
 */
public interface WorkspaceRefreshable {

    void pauseForRefreshWorkspace();

    void refreshWorkspace();

    void refreshWorkspaceFinished();
}
