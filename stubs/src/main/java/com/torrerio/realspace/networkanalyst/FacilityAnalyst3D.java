package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the 3D facility network analyst; loading the model needs
 * the native engine.
 */
public class FacilityAnalyst3D {

    private FacilityAnalystSetting3D analystSetting;

    public FacilityAnalystSetting3D getAnalystSetting() {
        return analystSetting;
    }

    public void setAnalystSetting(FacilityAnalystSetting3D analystSetting) {
        this.analystSetting = analystSetting;
    }

    public boolean load() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void dispose() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
