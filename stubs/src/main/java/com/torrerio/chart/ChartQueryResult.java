package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): chart query result.
 */
public class ChartQueryResult {

    private com.torrerio.data.Recordset[] recordsets = new com.torrerio.data.Recordset[0];

    public com.torrerio.data.Recordset[] getRecordsets() {
        return recordsets;
    }
}
