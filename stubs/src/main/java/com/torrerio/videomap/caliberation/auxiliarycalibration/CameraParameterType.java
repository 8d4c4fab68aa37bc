package com.torrerio.videomap.caliberation.auxiliarycalibration;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): camera parameter type.
 */
public final class CameraParameterType extends com.torrerio.data.Enum {

    private CameraParameterType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
