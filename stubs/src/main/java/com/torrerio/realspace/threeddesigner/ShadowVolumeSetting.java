package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): shadow volume setting.
 */
public class ShadowVolumeSetting {
    private Object viewerPosition;

    public void setViewerPosition(Object viewerPosition) {
        this.viewerPosition = viewerPosition;
    }
    private com.torrerio.realspace.threeddesigner.SunDataTimeInfo sunTime;

    public void setSunTime(com.torrerio.realspace.threeddesigner.SunDataTimeInfo sunTime) {
        this.sunTime = sunTime;
    }
    private Object shadowLightType;

    public void setShadowLightType(Object shadowLightType) {
        this.shadowLightType = shadowLightType;
    }
}
