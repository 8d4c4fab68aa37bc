/*
 * Plain holder of public fields naming a workspace connection string, a datasource, a dataset, its
 * edge and node ID fields, and weight field infos; nothing here validates them.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.WeightFieldInfo;

/**
 * 交通网络分析服务提供者的配置：网络数据集及其字段。
 */
public class TransportationAnalystSetting {

    public String workspaceConnectString;
    public String datasourceName;
    public String datasetName;
    public String edgeIDField;
    public String nodeIDField;
    public String fromNodeIDField;
    public String toNodeIDField;
    public WeightFieldInfo[] weightFieldInfos;
}
