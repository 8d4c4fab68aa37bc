// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.feature.type;

/** A geometry attribute of a feature type. */
public interface GeometryDescriptor {
    String getLocalName();

    /** The class of the geometries; Geometry when any kind may stand there. */
    default Class<?> getBinding() {
        return org.locationtech.jts.geom.Geometry.class;
    }
}
