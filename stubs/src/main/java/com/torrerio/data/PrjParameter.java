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

    public void setScaleFactor(double arg0) {
        this.scaleFactor = arg0;
    }
    private double azimuth;

    public void setAzimuth(double arg0) {
        this.azimuth = arg0;
    }
    private double centralMeridian;

    public void setCentralMeridian(double arg0) {
        this.centralMeridian = arg0;
    }
    private double centralParallel;

    public void setCentralParallel(double arg0) {
        this.centralParallel = arg0;
    }
    private double falseNorthing;

    public void setFalseNorthing(double arg0) {
        this.falseNorthing = arg0;
    }
    private double firstPointLongitude;

    public void setFirstPointLongitude(double arg0) {
        this.firstPointLongitude = arg0;
    }
    private double secondPointLongitude;

    public void setSecondPointLongitude(double arg0) {
        this.secondPointLongitude = arg0;
    }
    private double standardParallel1;

    public void setStandardParallel1(double arg0) {
        this.standardParallel1 = arg0;
    }
    private double standardParallel2;

    public void setStandardParallel2(double arg0) {
        this.standardParallel2 = arg0;
    }
    private double rectifiedAngle;

    public void setRectifiedAngle(double arg0) {
        this.rectifiedAngle = arg0;
    }
    private double projectionPlaneOriginHeight;

    public void setProjectionPlaneOriginHeight(double arg0) {
        this.projectionPlaneOriginHeight = arg0;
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
