// Stand-in for the GeoTools/GeoAPI interfaces (org.opengis, not served on Maven Central in this
// generation): only what this project calls.
package org.opengis.referencing.crs;

/** A coordinate reference system based on an ellipsoidal (geographic) coordinate system. */
public interface GeographicCRS extends CoordinateReferenceSystem {
}
