package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a weight of a network, its name and the forward and back
 * weight fields, kept in memory.
 */
public class WeightFieldInfo {

    private String name;
    private String ftWeightField;
    private String tfWeightField;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFTWeightField() {
        return ftWeightField;
    }

    public void setFTWeightField(String ftWeightField) {
        this.ftWeightField = ftWeightField;
    }

    public String getTFWeightField() {
        return tfWeightField;
    }

    public void setTFWeightField(String tfWeightField) {
        this.tfWeightField = tfWeightField;
    }
}
