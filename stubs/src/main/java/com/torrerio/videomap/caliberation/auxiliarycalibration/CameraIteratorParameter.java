package com.torrerio.videomap.caliberation.auxiliarycalibration;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the iteration range of one camera
 * parameter.
 */
public class CameraIteratorParameter {

    private CameraParameterType cameraParameterType;
    private double value;
    private double minValue;
    private double maxValue;

    public CameraParameterType getCameraParameterType() {
        return cameraParameterType;
    }

    public double getValue() {
        return value;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }
}
