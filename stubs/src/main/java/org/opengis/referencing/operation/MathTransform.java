/*
 * Stand-in for the GeoTools / GeoAPI referencing API (gt-referencing, gt-opengis), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.opengis.referencing.operation;

import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.MismatchedDimensionException;

public interface MathTransform {
    /**
     * Transforms ptSrc and stores the result in ptDst (a new position when ptDst is null).
     */
    DirectPosition transform(DirectPosition ptSrc, DirectPosition ptDst)
            throws MismatchedDimensionException, TransformException;
}
