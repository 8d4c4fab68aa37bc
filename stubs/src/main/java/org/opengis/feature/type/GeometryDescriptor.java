// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.feature.type;

/** A geometry attribute of a feature type. */
public interface GeometryDescriptor {
    String getLocalName();
}
