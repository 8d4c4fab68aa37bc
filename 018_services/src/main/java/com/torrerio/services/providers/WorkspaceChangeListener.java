/*
 * One callback that receives the workspace whose content changed.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;

/**
 * 工作空间变化（文件或数据库内容被修改）的监听器。
 */
public interface WorkspaceChangeListener {

    void workspaceChanged(Workspace workspace);
}
