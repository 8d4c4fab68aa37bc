/*
 * Projection parameters are plain Java fields that start at 0. The exceptions are
 * getCentralMeridian, getFalseEasting and setFalseEasting, which throw
 * UnsupportedOperationException. So a central meridian can be set but not read back, and false
 * easting cannot be used at all.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class PrjParameter {

    public double getCentralMeridian() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public double getFalseEasting() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void setFalseEasting(double value) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
    private double scaleFactor;

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
    private double azimuth;

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }
    private double centralMeridian;

    public void setCentralMeridian(double centralMeridian) {
        this.centralMeridian = centralMeridian;
    }
    private double centralParallel;

    public void setCentralParallel(double centralParallel) {
        this.centralParallel = centralParallel;
    }
    private double falseNorthing;

    public void setFalseNorthing(double falseNorthing) {
        this.falseNorthing = falseNorthing;
    }
    private double firstPointLongitude;

    public void setFirstPointLongitude(double firstPointLongitude) {
        this.firstPointLongitude = firstPointLongitude;
    }
    private double secondPointLongitude;

    public void setSecondPointLongitude(double secondPointLongitude) {
        this.secondPointLongitude = secondPointLongitude;
    }
    private double standardParallel1;

    public void setStandardParallel1(double standardParallel1) {
        this.standardParallel1 = standardParallel1;
    }
    private double standardParallel2;

    public void setStandardParallel2(double standardParallel2) {
        this.standardParallel2 = standardParallel2;
    }
    private double rectifiedAngle;

    public void setRectifiedAngle(double rectifiedAngle) {
        this.rectifiedAngle = rectifiedAngle;
    }
    private double projectionPlaneOriginHeight;

    public void setProjectionPlaneOriginHeight(double projectionPlaneOriginHeight) {
        this.projectionPlaneOriginHeight = projectionPlaneOriginHeight;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public double getCentralParallel() {
        return centralParallel;
    }

    public double getFalseNorthing() {
        return falseNorthing;
    }

    public double getFirstPointLongitude() {
        return firstPointLongitude;
    }

    public double getStandardParallel1() {
        return standardParallel1;
    }

    public double getScaleFactor() {
        return scaleFactor;
    }

    public double getSecondPointLongitude() {
        return secondPointLongitude;
    }

    public double getStandardParallel2() {
        return standardParallel2;
    }

    public double getRectifiedAngle() {
        return rectifiedAngle;
    }

    public double getProjectionPlaneOriginHeight() {
        return projectionPlaneOriginHeight;
    }
}
