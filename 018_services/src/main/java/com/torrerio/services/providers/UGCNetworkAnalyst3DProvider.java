/*
 * Adapts the engine's 3D facility analyst to the network analysis service interface. Configuration
 * arrives through setProviderContext, and validate then opens the workspace and resolves the
 * network dataset; the model can only be built after that, because analyst() reads networkDataset.
 * The model is created lazily on the first analysis call and cached in a field shared by the
 * analysis methods, reloadModel and dispose. Those methods are all synchronized on this instance,
 * so only one of them runs at a time. Each analysis method runs the engine query and then hands
 * back a fresh result object.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.WeightFieldInfos;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Workspace;
import com.torrerio.realspace.networkanalyst.FacilityAnalyst3D;
import com.torrerio.realspace.networkanalyst.FacilityAnalystSetting3D;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DContent;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
import com.torrerio.services.components.commontypes.WeightFieldInfo3D;
import com.torrerio.services.components.spi.ConfigValidatable;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.NetworkAnalyst3DProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;

/**
 * 基于工作空间中三维网络数据集的三维网络分析服务提供者：由设置建引擎的三维设施网络模型（首次使用时加载），分析交给引擎；服务的
 * FacilityAnalystParameter、FacilityAnalyst3DResult 和 FacilityAnalyst3DContent 不带字段，无可转换，返回空的服务类型。
 */
public class UGCNetworkAnalyst3DProvider implements NetworkAnalyst3DProvider, ProviderContextAware, ConfigValidatable, Disposable {

    /**
     * Null until setProviderContext runs; validate rejects that state, but analyst() and
     * getNetworkDataName read it without a check.
     */
    private UGCNetworkAnalyst3DSetting setting;

    /**
     * Opened by validate with this provider as owner; dispose hands it back to WorkspaceContainer
     * under the same owner.
     */
    private Workspace workspace;

    /**
     * Set by validate and read only when the model is first built, so validate must come before
     * any analysis call.
     */
    private DatasetVector networkDataset;

    /**
     * Cached engine model; null means it is not yet loaded, was disposed, or the last load failed,
     * and in each case analyst() builds it again.
     */
    private FacilityAnalyst3D analyst;

    @Override
    public void setProviderContext(ProviderContext context) {
        this.setting = context.getConfig(UGCNetworkAnalyst3DSetting.class);
    }

    /**
     * 经 WorkspaceContainer 打开工作空间并找到三维网络数据集；没有许可时以许可的拒绝信息失败。
     */
    @Override
    public void validate() throws InvalidConfigException {
        if (setting == null) {
            throw new InvalidConfigException("UGCNetworkAnalyst3DSetting is missing");
        }
        // Order matters: the dataset lookup on the next line needs the workspace opened here.
        workspace = UGCDataProvider.openWorkspace(setting.workspaceConnectString, this);
        networkDataset = UGCDataProvider.findNetworkDataset(workspace, setting.datasourceName, setting.datasetName);
    }

    /**
     * 引擎的三维设施网络模型：网络数据集、各 ID 字段和权重字段取自设置。
     */
    private synchronized FacilityAnalyst3D analyst() {
        // Only a missing model triggers a build; later calls reuse the loaded one until
        // reloadModel or dispose clears it.
        if (analyst == null) {
            WeightFieldInfos weights = new WeightFieldInfos();
            // A null weight list is treated as empty, so the model then loads with no weights.
            // Otherwise each entry becomes one weight built from its from-to and to-from fields,
            // added in array order.
            for (WeightFieldInfo3D info : setting.weightFieldInfo3Ds == null ? new WeightFieldInfo3D[0] : setting.weightFieldInfo3Ds) {
                weights.add(UGCTransportationAnalystProvider.weight(info.name, info.ftWeightField, info.tfWeightField));
            }
            FacilityAnalyst3D loaded = new FacilityAnalyst3D();
            loaded.setAnalystSetting(UGCTransportationAnalystProvider.networkSetting(new FacilityAnalystSetting3D(), networkDataset,
                    setting.edgeIDField, setting.nodeIDField, setting.fNodeIDfield, setting.tNodeIDField, weights));
            // A model that fails to load is disposed at once and never stored, so the field stays
            // null and the next call tries again.
            if (!loaded.load()) {
                loaded.dispose();
                throw new IllegalStateException("the 3D network model of " + getNetworkDataName() + " does not load");
            }
            analyst = loaded;
        }
        return analyst;
    }

    @Override
    public String getNetworkDataName() {
        // Joins dataset and datasource with '@'; for example, datasetName "Pipes" and
        // datasourceName "Net" give "Pipes@Net". The same name appears in the load failure
        // message.
        return setting.datasetName + "@" + setting.datasourceName;
    }

    @Override
    public synchronized boolean reloadModel() {
        // The old model is released before the rebuild, so two native models are never held at the
        // same time.
        if (analyst != null) {
            analyst.dispose();
            analyst = null;
        }
        // analyst() either returns a loaded model or throws, so this yields true on a successful
        // load and false on a failed one, leaving analyst null.
        try {
            return analyst() != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public synchronized FacilityAnalyst3DResult findCriticalFacilitiesUpFromEdge(int[] edgeIds, int weightIndex, FacilityAnalystParameter param) {
        // Runs the query on the cached model, loading it first if needed; weightIndex and
        // weightName are passed unchanged to the engine.
        analyst().findCriticalFacilitiesUpFromEdge(edgeIds, weightIndex);
        return new FacilityAnalyst3DResult();
    }

    @Override
    public synchronized FacilityAnalyst3DResult findCriticalFacilitiesUpFromNode(int[] nodeIds, int weightIndex, FacilityAnalystParameter param) {
        analyst().findCriticalFacilitiesUpFromNode(nodeIds, weightIndex);
        return new FacilityAnalyst3DResult();
    }

    @Override
    public synchronized FacilityAnalyst3DResult findSinkFromEdge(int edgeId, String weightName, FacilityAnalystParameter param) {
        analyst().findSinkFromEdge(edgeId, weightName);
        return new FacilityAnalyst3DResult();
    }

    @Override
    public synchronized FacilityAnalyst3DResult findSinkFromNode(int nodeId, String weightName, FacilityAnalystParameter param) {
        analyst().findSinkFromNode(nodeId, weightName);
        return new FacilityAnalyst3DResult();
    }

    @Override
    public synchronized FacilityAnalyst3DResult traceUpFromEdge(int edgeId, String weightName, FacilityAnalystParameter param) {
        analyst().traceUpFromEdge(edgeId, weightName);
        return new FacilityAnalyst3DResult();
    }

    @Override
    public synchronized FacilityAnalyst3DResult traceUpFromNode(int nodeId, String weightName, FacilityAnalystParameter param) {
        analyst().traceUpFromNode(nodeId, weightName);
        return new FacilityAnalyst3DResult();
    }

    @Override
    public synchronized FacilityAnalyst3DResult traceDownFromEdge(int edgeId, String weightName, FacilityAnalystParameter param) {
        analyst().traceDownFromEdge(edgeId, weightName);
        return new FacilityAnalyst3DResult();
    }

    @Override
    public synchronized FacilityAnalyst3DResult traceDownFromNode(int nodeId, String weightName, FacilityAnalystParameter param) {
        analyst().traceDownFromNode(nodeId, weightName);
        return new FacilityAnalyst3DResult();
    }

    @Override
    public synchronized FacilityAnalyst3DResult findSourceFromEdge(int edgeId, String weightName, FacilityAnalystParameter param) {
        analyst().findSourceFromEdge(edgeId, weightName);
        return new FacilityAnalyst3DResult();
    }

    @Override
    public synchronized FacilityAnalyst3DResult findSourceFromNode(int nodeId, String weightName, FacilityAnalystParameter param) {
        analyst().findSourceFromNode(nodeId, weightName);
        return new FacilityAnalyst3DResult();
    }

    @Override
    public FacilityAnalyst3DContent getContent() {
        // Needs no lock, since it touches neither the model nor the workspace.
        return new FacilityAnalyst3DContent();
    }

    @Override
    public synchronized void dispose() {
        // The model is released before the workspace because it was built on that workspace's
        // dataset; nulling both fields makes a second dispose a no-op.
        if (analyst != null) {
            analyst.dispose();
            analyst = null;
        }
        if (workspace != null) {
            WorkspaceContainer.remove(workspace, this);
            workspace = null;
        }
    }
}
