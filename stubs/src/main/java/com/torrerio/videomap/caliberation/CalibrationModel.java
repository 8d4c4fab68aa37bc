package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): calibration model.
 */
public class CalibrationModel {

    public Object build() {
        return null;
    }
}
