/*
 * Plain public fields, read directly by the 3D network provider, naming the workspace, the network
 * dataset, its ID fields and its weights.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.WeightFieldInfo3D;

/**
 * 三维网络分析服务提供者的配置：三维网络数据集及其字段。
 */
public class UGCNetworkAnalyst3DSetting {

    public String workspaceConnectString;
    public String datasourceName;
    public String datasetName;
    public String edgeIDField;
    public String nodeIDField;
    public String fNodeIDfield;
    public String tNodeIDField;
    /**
     * May be null, in which case the model is built with no weights.
     */
    public WeightFieldInfo3D[] weightFieldInfo3Ds;
}
