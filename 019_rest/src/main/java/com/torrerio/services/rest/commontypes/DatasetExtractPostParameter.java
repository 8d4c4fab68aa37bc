/*
 * Adds a Z value field name and a surface resolution to the inherited point extraction parameters.
 */
package com.torrerio.services.rest.commontypes;

public class DatasetExtractPostParameter extends PointDatasetExtractPostParameter {
    private static final long serialVersionUID = 1L;

    public String zValueFieldName;
    /**
     * 提取点Z值的表面分辨率
     */
    public double resolution;
}
