package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parameter or result of the spatial analysis.
 */
public class StatisticsField {

    private String sourceField;

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    private String resultField;

    public String getResultField() {
        return resultField;
    }

    public void setResultField(String resultField) {
        this.resultField = resultField;
    }

    private StatisticsFieldType mode;

    public StatisticsFieldType getMode() {
        return mode;
    }

    public void setMode(StatisticsFieldType mode) {
        this.mode = mode;
    }
}
