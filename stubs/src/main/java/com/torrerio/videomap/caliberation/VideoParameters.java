/*
 * size() always returns 0 while getAt throws UnsupportedOperationException, and the other getters
 * give false or null.
 */
package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): video parameters.
 */
public class VideoParameters {
    private boolean parameterInterpolation;

    public boolean isParameterInterpolation() {
        return parameterInterpolation;
    }
    private com.torrerio.videomap.caliberation.auxiliarycalibration.AuxiliaryCalibrationParameter auxiliaryCalibrationParameter;

    public com.torrerio.videomap.caliberation.auxiliarycalibration.AuxiliaryCalibrationParameter getAuxiliaryCalibrationParameter() {
        return auxiliaryCalibrationParameter;
    }

    public int size() {
        return 0;
    }

    public com.torrerio.videomap.caliberation.VideoParameter getAt(int arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
