package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of a geometry.
 */
public final class GeometryType extends Enum {

    private GeometryType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final GeometryType GEOPOINT = new GeometryType(1, 1);
    public static final GeometryType GEOLINE = new GeometryType(3, 3);
    public static final GeometryType GEOREGION = new GeometryType(5, 5);
    public static final GeometryType GEOTEXT = new GeometryType(7, 7);
    public static final GeometryType GEORECTANGLE = new GeometryType(12, 12);
    public static final GeometryType GEOROUNDRECTANGLE = new GeometryType(13, 13);
    public static final GeometryType GEOCIRCLE = new GeometryType(15, 15);
    public static final GeometryType GEOELLIPSE = new GeometryType(20, 20);
    public static final GeometryType GEOPIE = new GeometryType(21, 21);
}
