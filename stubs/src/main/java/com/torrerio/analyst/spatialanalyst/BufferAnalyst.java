package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Recordset;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the buffer analysis of datasets, which needs the native engine.
 */
public class BufferAnalyst {

    public static boolean createBuffer(Recordset sourceRecordset, DatasetVector resultDataset, BufferAnalystParameter bufferAnalystParameter,
            boolean isUnion, boolean isAttributeRetained) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
