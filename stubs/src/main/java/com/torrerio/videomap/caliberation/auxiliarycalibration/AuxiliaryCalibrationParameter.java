/*
 * Fields are never set, so getters return zero or false, and getCameraIteratorParameters returns
 * the same empty mutable list each time.
 */
package com.torrerio.videomap.caliberation.auxiliarycalibration;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): auxiliary calibration parameters
 * of a video map.
 */
public class AuxiliaryCalibrationParameter {

    private boolean tiltGrowsUp;
    private int iterationCount;
    private boolean panGrowsClockwise;
    private int samplesCount;
    private boolean supportHeight;
    private final List<CameraIteratorParameter> cameraIteratorParameters = new ArrayList<CameraIteratorParameter>();

    public boolean isTiltGrowsUp() {
        return tiltGrowsUp;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public boolean isPanGrowsClockwise() {
        return panGrowsClockwise;
    }

    public int getSamplesCount() {
        return samplesCount;
    }

    public boolean isSupportHeight() {
        return supportHeight;
    }

    public List<CameraIteratorParameter> getCameraIteratorParameters() {
        return cameraIteratorParameters;
    }
}
