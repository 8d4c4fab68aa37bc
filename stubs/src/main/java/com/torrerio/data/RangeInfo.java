package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): range info.
 */
public class RangeInfo {
    private com.torrerio.data.RangeType type;

    public com.torrerio.data.RangeType getType() {
        return type;
    }
    private com.torrerio.data.ValueType valueType;

    public com.torrerio.data.ValueType getValueType() {
        return valueType;
    }
    private Object minValue;

    public Object getMinValue() {
        return minValue;
    }
    private Object maxValue;

    public Object getMaxValue() {
        return maxValue;
    }
    private java.util.Date[] dateTime;

    public java.util.Date[] getDateTime() {
        return dateTime;
    }
}
