/*
 * Takes dissolve settings through setters only; this stub keeps each value in a private field that
 * has no getter, so nothing set here is read back.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parameter or result of the spatial analysis.
 */
public class DissolveParameter {

    private DissolveType dissolveType;

    public void setDissolveType(DissolveType dissolveType) {
        this.dissolveType = dissolveType;
    }

    private String[] fieldNames;

    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    private String filterString;

    public void setFilterString(String filterString) {
        this.filterString = filterString;
    }

    private boolean nullValue;

    public void setNullValue(boolean nullValue) {
        this.nullValue = nullValue;
    }

    private boolean preProcess;

    public void setPreProcess(boolean preProcess) {
        this.preProcess = preProcess;
    }

    private boolean saveAllField;

    public void setSaveAllField(boolean saveAllField) {
        this.saveAllField = saveAllField;
    }

    private String[] statisticsFieldNames;

    public void setStatisticsFieldNames(String[] statisticsFieldNames) {
        this.statisticsFieldNames = statisticsFieldNames;
    }

    private StatisticsType[] statisticsTypes;

    public void setStatisticsTypes(StatisticsType[] statisticsTypes) {
        this.statisticsTypes = statisticsTypes;
    }

    private double tolerance;

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }
}
