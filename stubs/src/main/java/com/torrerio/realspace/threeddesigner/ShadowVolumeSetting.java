package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): shadow volume setting.
 */
public class ShadowVolumeSetting {
    private Object viewerPosition;

    public void setViewerPosition(Object arg0) {
        this.viewerPosition = arg0;
    }
    private com.torrerio.realspace.threeddesigner.SunDataTimeInfo sunTime;

    public void setSunTime(com.torrerio.realspace.threeddesigner.SunDataTimeInfo arg0) {
        this.sunTime = arg0;
    }
    private Object shadowLightType;

    public void setShadowLightType(Object arg0) {
        this.shadowLightType = arg0;
    }
}
