package com.torrerio.analyst.networkanalyst;

import com.torrerio.data.DatasetVector;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the network dataset and fields of a facility network
 * model, kept in memory.
 */
public class FacilityAnalystSetting {

    private DatasetVector networkDataset;
    private String edgeIDField;
    private String nodeIDField;
    private String fNodeIDField;
    private String tNodeIDField;
    private WeightFieldInfos weightFieldInfos = new WeightFieldInfos();

    public DatasetVector getNetworkDataset() {
        return networkDataset;
    }

    public void setNetworkDataset(DatasetVector networkDataset) {
        this.networkDataset = networkDataset;
    }

    public String getEdgeIDField() {
        return edgeIDField;
    }

    public void setEdgeIDField(String edgeIDField) {
        this.edgeIDField = edgeIDField;
    }

    public String getNodeIDField() {
        return nodeIDField;
    }

    public void setNodeIDField(String nodeIDField) {
        this.nodeIDField = nodeIDField;
    }

    public String getFNodeIDField() {
        return fNodeIDField;
    }

    public void setFNodeIDField(String fNodeIDField) {
        this.fNodeIDField = fNodeIDField;
    }

    public String getTNodeIDField() {
        return tNodeIDField;
    }

    public void setTNodeIDField(String tNodeIDField) {
        this.tNodeIDField = tNodeIDField;
    }

    public WeightFieldInfos getWeightFieldInfos() {
        return weightFieldInfos;
    }

    public void setWeightFieldInfos(WeightFieldInfos weightFieldInfos) {
        this.weightFieldInfos = weightFieldInfos;
    }
}
