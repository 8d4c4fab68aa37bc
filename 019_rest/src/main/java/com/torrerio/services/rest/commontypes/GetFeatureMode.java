package com.torrerio.services.rest.commontypes;

/**
 * How a feature query of a data service selects features: by ids, by SQL, by a geometry (spatial,
 * buffer, bounds), or by a geometry together with an attribute filter.
 */
public enum GetFeatureMode {
    ID,
    SQL,
    SPATIAL,
    BUFFER,
    BOUNDS,
    SPATIAL_ATTRIBUTEFILTER,
    BUFFER_ATTRIBUTEFILTER,
    BOUNDS_ATTRIBUTEFILTER
}
