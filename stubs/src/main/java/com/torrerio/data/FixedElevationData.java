package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): elevation data of one fixed
 * height for the whole area.
 */
public class FixedElevationData extends ElevationData {

    private double elevationData;

    public FixedElevationData() {
        m_eType = ElevationDataType.FIXEDELEVATION;
    }

    public double getElevationData() {
        return elevationData;
    }

    public void setElevationData(double elevationData) {
        this.elevationData = elevationData;
    }
}
