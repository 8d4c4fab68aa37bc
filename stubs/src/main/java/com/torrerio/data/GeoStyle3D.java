package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo style3 d.
 */
public class GeoStyle3D {
    private com.torrerio.data.AltitudeMode altitudeMode;

    public com.torrerio.data.AltitudeMode getAltitudeMode() {
        return altitudeMode;
    }
    private double bottomAltitude;

    public double getBottomAltitude() {
        return bottomAltitude;
    }
    private double extendedHeight;

    public double getExtendedHeight() {
        return extendedHeight;
    }
    private double lineWidth;

    public double getLineWidth() {
        return lineWidth;
    }
    private double markerSize;

    public double getMarkerSize() {
        return markerSize;
    }
    private double tilingU;

    public double getTilingU() {
        return tilingU;
    }
    private double tilingV;

    public double getTilingV() {
        return tilingV;
    }
    private java.awt.Color markerColor;

    public java.awt.Color getMarkerColor() {
        return markerColor;
    }
    private java.awt.Color lineColor;

    public java.awt.Color getLineColor() {
        return lineColor;
    }
    private java.awt.Color fillForeColor;

    public java.awt.Color getFillForeColor() {
        return fillForeColor;
    }
    private String[] sideTextureFiles;

    public String[] getSideTextureFiles() {
        return sideTextureFiles;
    }
    private com.torrerio.data.FillMode fillMode;

    public com.torrerio.data.FillMode getFillMode() {
        return fillMode;
    }
    private String topTextureFile;

    public String getTopTextureFile() {
        return topTextureFile;
    }

    /**
     * Returns null here; the engine's class gives the style as an XML string.
     */
    public String toXML() {
        return null;
    }
}
