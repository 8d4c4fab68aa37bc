/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing.cs;

import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.cs.CoordinateSystemAxis;

public class AbstractCS implements CoordinateSystem {

    private final CoordinateSystemAxis[] axes;

    public AbstractCS(CoordinateSystemAxis... axes) {
        this.axes = axes.clone();
    }

    @Override
    public int getDimension() {
        return axes.length;
    }

    @Override
    public CoordinateSystemAxis getAxis(int dimension) {
        return axes[dimension];
    }
}
