// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.feature.simple;

import java.util.Collection;
import java.util.List;
import org.opengis.feature.Property;

/** A feature: an id and the attribute values of its type, one of which may be the geometry. */
public interface SimpleFeature {
    String getID();

    SimpleFeatureType getFeatureType();

    Object getAttribute(String name);

    List<Object> getAttributes();

    /** The value of the default geometry attribute, or null. */
    Object getDefaultGeometry();

    Collection<Property> getProperties();
}
