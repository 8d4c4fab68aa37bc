/*
 * Holds the workspace path for the 3D service provider, next to the settings it inherits; the
 * getter and setter read and write that one field unchanged.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.RealspaceProviderSetting;

/**
 * 基于工作空间的三维服务提供者的配置。
 */
public class UGCRealspaceProviderSetting extends RealspaceProviderSetting {

    private String workspacePath;

    public String getWorkspacePath() {
        return workspacePath;
    }

    public void setWorkspacePath(String workspacePath) {
        this.workspacePath = workspacePath;
    }
}
