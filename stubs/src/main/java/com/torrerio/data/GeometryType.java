/*
 * Lists geometry kinds as constants, each passing one number as both value and ugcValue to the
 * Enum base; the constructor is private and the class final, so only these constants exist.
 */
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
    public static final GeometryType GEOARC = new GeometryType(22, 22);
    public static final GeometryType GEOBSPLINE = new GeometryType(23, 23);
    public static final GeometryType GEOCARDINAL = new GeometryType(24, 24);
    public static final GeometryType GEOCHORD = new GeometryType(25, 25);
    public static final GeometryType GEOCURVE = new GeometryType(26, 26);
    public static final GeometryType GEOELLIPTICARC = new GeometryType(27, 27);
    public static final GeometryType GEOLINE3D = new GeometryType(28, 28);
    public static final GeometryType GEOLINEM = new GeometryType(29, 29);
    public static final GeometryType GEOMODEL = new GeometryType(30, 30);
    public static final GeometryType GEOPOINT3D = new GeometryType(31, 31);
    public static final GeometryType GEOREGION3D = new GeometryType(32, 32);
    public static final GeometryType GEOCOMPOUND = new GeometryType(33, 33);
    public static final GeometryType GEOCOMPOUNDCURVE = new GeometryType(34, 34);
    public static final GeometryType GEOCURVEPOLYGON = new GeometryType(35, 35);
    public static final GeometryType GEOMULTICURVE = new GeometryType(36, 36);
    public static final GeometryType GEOMULTISURFACE = new GeometryType(37, 37);
    public static final GeometryType GEOPOINTEPS = new GeometryType(25, 25);
    public static final GeometryType GEOLINEEPS = new GeometryType(26, 26);
    public static final GeometryType GEOREGIONEPS = new GeometryType(27, 27);
    public static final GeometryType GEOTEXTEPS = new GeometryType(28, 28);
    public static final GeometryType GEOMODEL3D = new GeometryType(29, 29);
    public static final GeometryType GEOCIRCLE3D = new GeometryType(30, 30);
    public static final GeometryType GEOSPHERE = new GeometryType(31, 31);
    public static final GeometryType GEOPARAMETRICPOINT = new GeometryType(32, 32);
    public static final GeometryType GEOPARAMETRICLINE = new GeometryType(33, 33);
    public static final GeometryType GEOPARAMETRICREGION = new GeometryType(34, 34);
    public static final GeometryType GEOPARAMETRICTEXT = new GeometryType(35, 35);
    public static final GeometryType GEOBEZIER3CURVE = new GeometryType(36, 36);
}
