// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

/** The schema of a feature type. */
public interface SimpleFeatureType {
    String getTypeName();

    /** The default geometry column, or null when the type has none. */
    GeometryDescriptor getGeometryDescriptor();

    /** The attributes in order, the geometry among them; types that do not list them say so. */
    default List<AttributeDescriptor> getAttributeDescriptors() {
        throw new UnsupportedOperationException("the attributes of " + getTypeName() + " are not listed");
    }
}
