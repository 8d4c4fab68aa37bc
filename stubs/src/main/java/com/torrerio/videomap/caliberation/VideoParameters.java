package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): video parameters.
 */
public class VideoParameters {
    private boolean parameterInterpolation;

    public boolean isParameterInterpolation() {
        return parameterInterpolation;
    }
    private boolean auxiliaryCalibrationParameter;

    public boolean getAuxiliaryCalibrationParameter() {
        return auxiliaryCalibrationParameter;
    }

    public double size() {
        return 0;
    }

    public com.torrerio.videomap.caliberation.VideoParameter getAt(int arg0) {
        return null;
    }
}
