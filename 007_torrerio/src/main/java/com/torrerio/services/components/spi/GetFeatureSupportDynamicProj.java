/*
 * Adds getFeature variants that each take a trailing PrjCoordSys. Their other arguments follow
 * shapes also found in DataProvider: bounds with an attribute filter, a QueryParameter, and a
 * geometry with a SpatialQueryMode.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

import java.util.List;

/**
 * Provider 的 getFeature 支持动态投影
 *
 */
public interface GetFeatureSupportDynamicProj {
    public List<Feature> getFeature(String datasource, String dataset, Rectangle2D queryBounds, String attributeFilter, String[] fields, PrjCoordSys prjCoordSys);

    /**
     * Unlike the QueryParameter forms in DataProvider, this one takes an expectCount before the
     * PrjCoordSys.
     */
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int expectCount, PrjCoordSys prjCoordSys);

    public List<Feature> getFeature(String datasource, String dataset, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields, PrjCoordSys prjCoordSys);
}
