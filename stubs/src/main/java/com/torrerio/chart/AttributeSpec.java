package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): attribute spec.
 */
public class AttributeSpec {
    private int code;

    public int getCode() {
        return code;
    }
    private boolean required;

    public boolean getRequired() {
        return required;
    }
}
