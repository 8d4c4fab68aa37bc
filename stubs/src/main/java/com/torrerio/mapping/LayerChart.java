package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer chart.
 */
public class LayerChart extends Layer {
    private com.torrerio.data.DatasetGroup datasetGroup;

    public com.torrerio.data.DatasetGroup getDatasetGroup() {
        return datasetGroup;
    }
}
