package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): elevation data read from the
 * user's own DEM files.
 */
public class UserDEM extends ElevationData {

    private String[] elevationData;

    public UserDEM() {
        m_eType = ElevationDataType.USERDEM;
    }

    public String[] getElevationData() {
        return elevationData;
    }

    public void setElevationData(String[] elevationData) {
        this.elevationData = elevationData;
    }
}
