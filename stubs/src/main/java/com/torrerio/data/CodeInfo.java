package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): code info.
 */
public class CodeInfo {
    private com.torrerio.data.ValueType valueType;

    public com.torrerio.data.ValueType getValueType() {
        return valueType;
    }
    private String string;

    public String getString() {
        return string;
    }
    private Object dateTime;

    public Object getDateTime() {
        return dateTime;
    }
    private String description;

    public String getDescription() {
        return description;
    }
}
