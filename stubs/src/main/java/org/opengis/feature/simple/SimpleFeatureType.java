// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.feature.simple;

import org.opengis.feature.type.GeometryDescriptor;

/** The schema of a feature type. */
public interface SimpleFeatureType {
    String getTypeName();

    /** The default geometry column, or null when the type has none. */
    GeometryDescriptor getGeometryDescriptor();
}
