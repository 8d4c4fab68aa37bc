/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.util.factory;

import java.util.HashMap;

public class Hints extends HashMap<Object, Object> {
    private static final long serialVersionUID = 1L;
}
