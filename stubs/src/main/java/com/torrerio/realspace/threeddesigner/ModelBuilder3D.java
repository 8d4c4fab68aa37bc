/*
 * Every method throws UnsupportedOperationException, so no loft, extrusion, section, shadow,
 * sunlight, hull, buffer, viewshed, border, clip, projection or TIN result is ever built, unlike
 * the engine, which builds the geometry.
 */
package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): model builder3 d.
 */
public class ModelBuilder3D {

    public static com.torrerio.data.GeoModel3D loft(com.torrerio.data.Geometry arg0, com.torrerio.data.GeoLine3D arg1, boolean arg2, com.torrerio.realspace.threeddesigner.LoftParameter arg3, com.torrerio.realspace.threeddesigner.TextureMapParameter arg4) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.GeoModel3D linearExtrude(com.torrerio.data.Geometry arg0, boolean arg1, com.torrerio.realspace.threeddesigner.LinearExtrudeParameter arg2, com.torrerio.realspace.threeddesigner.TextureMapParameter arg3) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.GeoModel3D linearExtrude(Object arg0, Boolean arg1, double arg2, double arg3, double arg4, double arg5, com.torrerio.realspace.threeddesigner.TextureMapParameter arg6) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.GeoModel3D loft(Object arg0, Object arg1, Boolean arg2, int arg3, com.torrerio.realspace.threeddesigner.ChamferStyle arg4, com.torrerio.realspace.threeddesigner.TextureMapParameter arg5) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static java.util.ArrayList envelop(com.torrerio.data.GeoModel3D arg0, double arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static java.util.ArrayList envelop(Object arg0, double arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.GeoRegion3D sectionProjection(com.torrerio.data.GeoModel3D arg0, com.torrerio.data.Plane arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static java.util.ArrayList sectionProjection(com.torrerio.data.GeoModel3D arg0, java.util.ArrayList arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static java.util.ArrayList sectionProjection(java.util.ArrayList arg0, com.torrerio.data.Plane arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.GeoModel3D shadowVolume(com.torrerio.data.GeoModel3D arg0, com.torrerio.realspace.threeddesigner.ShadowVolumeSetting arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static java.util.ArrayList sunlightAnalysis(com.torrerio.data.Geometry3D arg0, com.torrerio.data.GeoModel3D arg1, com.torrerio.realspace.threeddesigner.SunlightAnalysisSetting arg2, boolean arg3) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static java.util.ArrayList sunlightAnalysis(com.torrerio.data.Point3Ds arg0, com.torrerio.realspace.threeddesigner.SunlightAnalysisSetting arg1, boolean arg2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.Model convexHull(com.torrerio.data.Model arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.GeoModel3D skylineSectorBody(Object arg0, Object arg1, double arg2, boolean arg3) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.Geometry createBuffer(Object arg0, boolean arg1, com.torrerio.realspace.threeddesigner.BufferParameter arg2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static Object createBuffer(com.torrerio.data.GeoModel3D arg0, boolean arg1, com.torrerio.realspace.threeddesigner.BufferParameter arg2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.GeoModel3D viewShedBody(java.util.ArrayList arg0, Object arg1, double arg2, Object arg3, boolean arg4) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static java.util.ArrayList extractBorder(com.torrerio.data.GeoModel3D arg0, Object arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    /**
     * buildGeoBody and clip report their outcome as a boolean, yet here they throw, so callers
     * that only test for false still get an exception.
     */
    public static boolean buildGeoBody(java.util.ArrayList arg0, java.util.ArrayList arg1, boolean arg2, Object arg3) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean clip(com.torrerio.data.GeoModel3D arg0, java.util.ArrayList arg1, com.torrerio.realspace.threeddesigner.ClippingType arg2, Object arg3) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.GeoRegion3D planeProjection(com.torrerio.data.GeoModel3D arg0, com.torrerio.data.Plane arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.GeoModel3D buildTIN(com.torrerio.data.Point3Ds arg0, boolean arg1, Object arg2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
