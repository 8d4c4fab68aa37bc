/*
 * Serializable request body for a 3D vector extraction naming a scene and layer, plus a dataset
 * filter, returned fields, interpolation distance, return option and streaming flag; it holds no
 * logic.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

public class DatasetExtractVector3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public QueryParameter datasetFilter;
    public String[] datasetFields;
    public String sceneName;
    public String layerName;
    public double interpolationDistance;
    public DataReturnOption dataReturnOption;
    public boolean returnStream;
}
