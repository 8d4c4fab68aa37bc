/*
 * Serializable response body for a set of features: the count, start index, geometry type and URIs
 * of the child feature resources.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.GeometryType;

import java.io.Serializable;
import java.util.List;

/**
 * 一组要素资源返回对象类型
 */
public class FeaturesContent implements Serializable {

    private static final long serialVersionUID = -5643860245452998012L;

    /**
     * With the no-argument constructor the count and start are 0, the type is POINT and the URI
     * list is null.
     */
    public int featureCount = 0;
    public GeometryType geometryType = GeometryType.POINT;
    public List<String> childUriList = null;
    public int startIndex = 0;

    public FeaturesContent() {

    }

    /**
     * The argument order (count, start, type, list) differs from the field order; the list is kept
     * by reference.
     */
    public FeaturesContent(int featureCount, int startIndex, GeometryType geometryType, List<String> featureResourceUriList) {
        super();
        this.featureCount = featureCount;
        this.startIndex = startIndex;
        this.geometryType = geometryType;
        this.childUriList = featureResourceUriList;
    }
}
