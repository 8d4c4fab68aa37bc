/*
 * Serves the scene list and scene details of one workspace through the realspace provider
 * interface. Scene methods read the workspace stored by validate, which the setting constructor
 * calls itself and which the no-argument route must call after setProviderContext. getSceneInfo
 * checks the name through isSceneAvailable, which rebuilds the list from getSceneNames. It then
 * opens a temporary engine scene, converts it and disposes it. Cache data and security are
 * reported as absent, and dispose releases the workspace.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Scenes;
import com.torrerio.data.Workspace;
import com.torrerio.realspace.Scene;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.spi.ConfigValidatable;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RealspaceProviderBase;
import com.torrerio.services.providers.util.RealspaceConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于工作空间的三维服务提供者：列出工作空间的场景，按名称打开引擎的场景并经 RealspaceConverter 转为场景信息。
 * 由服务配置创建（无参构造，再给上下文），或由 RealspaceContext 以设置构造。
 */
public class UGCRealspaceProvider extends RealspaceProviderBase implements ProviderContextAware, ConfigValidatable, Disposable {

    private UGCRealspaceProviderSetting setting;

    private Workspace workspace;

    public UGCRealspaceProvider() {
    }

    /**
     * 以设置构造并打开工作空间；没有许可时抛出 InvalidLicenseException。
     */
    public UGCRealspaceProvider(UGCRealspaceProviderSetting setting) {
        this.setting = setting;
        try {
            validate();
        } catch (InvalidConfigException e) {
            // A license failure wrapped by validate is rethrown as itself, so callers see the
            // license error rather than a config error.
            if (e.getCause() instanceof InvalidLicenseException) {
                throw (InvalidLicenseException) e.getCause();
            }
            // Otherwise, a nonzero LicenseChecker code still turns the failure into a license
            // error carrying the config message. Any other failure becomes an
            // IllegalStateException with the original as its cause.
            if (LicenseChecker.getCode() != 0) {
                throw new InvalidLicenseException(e.getMessage());
            }
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void setProviderContext(ProviderContext context) {
        this.setting = context.getConfig(UGCRealspaceProviderSetting.class);
    }

    /**
     * 经 WorkspaceContainer 打开工作空间；没有许可时以许可的拒绝信息失败。
     */
    @Override
    public void validate() throws InvalidConfigException {
        if (setting == null) {
            throw new InvalidConfigException("UGCRealspaceProviderSetting is missing");
        }
        workspace = UGCDataProvider.openWorkspace(setting.getWorkspacePath(), this);
    }

    @Override
    public List<String> getSceneNames() throws RealspaceException {
        List<String> names = new ArrayList<String>();
        Scenes scenes = workspace.getScenes();
        // A null Scenes collection yields an empty list instead of failing.
        for (int i = 0; scenes != null && i < scenes.getCount(); i++) {
            names.add(scenes.get(i));
        }
        return names;
    }

    @Override
    public boolean isSceneAvailable(String sceneName) throws RealspaceException {
        // Builds the whole name list on every call and matches with equals, so scene names are
        // case-sensitive.
        return getSceneNames().contains(sceneName);
    }

    @Override
    public SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
        // Checked first, so an unknown name fails as missing before any engine scene is created.
        if (!isSceneAvailable(sceneName)) {
            throw new RealspaceException("the scene " + sceneName + " does not exist");
        }
        Scene scene = new Scene();
        try {
            scene.setWorkspace(workspace);
            if (!scene.open(sceneName)) {
                throw new RealspaceException("the scene " + sceneName + " does not open");
            }
            return new RealspaceConverter().getIServerScene(scene);
        } finally {
            // Runs on every exit path, including open failures and conversion errors, so the
            // temporary scene is always released.
            scene.dispose();
        }
    }

    /**
     * 只提供工作空间的场景，不提供图层的缓存数据。
     */
    @Override
    public boolean isDataAvailable(String dataName) throws RealspaceException {
        return false;
    }

    @Override
    public List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
        return new ArrayList<RealspaceDataInfo>();
    }

    @Override
    public boolean isSecurityEnabled() {
        return false;
    }

    @Override
    public void dispose() {
        if (workspace != null) {
            // Released with this provider as owner, matching the open in validate; nulling the
            // field makes repeat calls do nothing.
            WorkspaceContainer.remove(workspace, this);
            workspace = null;
        }
    }
}
