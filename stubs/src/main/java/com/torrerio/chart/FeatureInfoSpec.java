package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): feature info spec.
 */
public class FeatureInfoSpec {
    private String name;

    public String getName() {
        return name;
    }
    private String acronym;

    public String getAcronym() {
        return acronym;
    }
    private String localName;

    public String getLocalName() {
        return localName;
    }
    private int code;

    public int getCode() {
        return code;
    }
    private String primitive;

    public String getPrimitive() {
        return primitive;
    }
    private com.torrerio.chart.AttributeSpec[] attributeFields;

    public com.torrerio.chart.AttributeSpec[] getAttributeFields() {
        return attributeFields;
    }
}
