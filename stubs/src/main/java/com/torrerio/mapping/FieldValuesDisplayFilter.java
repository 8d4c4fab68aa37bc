package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): field values display filter.
 */
public class FieldValuesDisplayFilter {
    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }
    private com.torrerio.mapping.DisplayMode displayMode;

    public com.torrerio.mapping.DisplayMode getDisplayMode() {
        return displayMode;
    }
    private long[] values;

    public long[] getValues() {
        return values;
    }
}
