package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the drawing style of a geometry.
 */
public class GeoStyle extends InternalHandleDisposable {

    GeoStyle(long handle) {
        setHandle(handle, true);
    }

    public GeoStyle() {
    }

    @Override
    public GeoStyle clone() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }
    private java.awt.Color lineColor;

    public java.awt.Color getLineColor() {
        return lineColor;
    }
    private double markerAngle;

    public double getMarkerAngle() {
        return markerAngle;
    }
    private com.torrerio.data.Size2D markerSize;

    public com.torrerio.data.Size2D getMarkerSize() {
        return markerSize;
    }
    private int markerSymbolID;

    public int getMarkerSymbolID() {
        return markerSymbolID;
    }
    private int lineSymbolID;

    public int getLineSymbolID() {
        return lineSymbolID;
    }
    private double lineWidth;

    public double getLineWidth() {
        return lineWidth;
    }
    private java.awt.Color fillBackColor;

    public java.awt.Color getFillBackColor() {
        return fillBackColor;
    }
    private boolean fillBackOpaque;

    public boolean getFillBackOpaque() {
        return fillBackOpaque;
    }
    private java.awt.Color fillForeColor;

    public java.awt.Color getFillForeColor() {
        return fillForeColor;
    }
    private int fillSymbolID;

    public int getFillSymbolID() {
        return fillSymbolID;
    }
    private double fillGradientAngle;

    public double getFillGradientAngle() {
        return fillGradientAngle;
    }
    private double fillGradientOffsetRatioX;

    public double getFillGradientOffsetRatioX() {
        return fillGradientOffsetRatioX;
    }
    private double fillGradientOffsetRatioY;

    public double getFillGradientOffsetRatioY() {
        return fillGradientOffsetRatioY;
    }
    private com.torrerio.data.FillGradientMode fillGradientMode;

    public com.torrerio.data.FillGradientMode getFillGradientMode() {
        return fillGradientMode;
    }
    private int fillOpaqueRate;

    public int getFillOpaqueRate() {
        return fillOpaqueRate;
    }

    public void setFillBackColor(java.awt.Color arg0) {
        this.fillBackColor = arg0;
    }

    public void setFillBackOpaque(boolean arg0) {
        this.fillBackOpaque = arg0;
    }

    public void setFillForeColor(java.awt.Color arg0) {
        this.fillForeColor = arg0;
    }

    public void setFillGradientAngle(double arg0) {
        this.fillGradientAngle = arg0;
    }

    public void setFillGradientOffsetRatioX(double arg0) {
        this.fillGradientOffsetRatioX = arg0;
    }

    public void setFillGradientOffsetRatioY(double arg0) {
        this.fillGradientOffsetRatioY = arg0;
    }

    public void setFillOpaqueRate(int arg0) {
        this.fillOpaqueRate = arg0;
    }

    public void setFillSymbolID(int arg0) {
        this.fillSymbolID = arg0;
    }

    public void setLineColor(java.awt.Color arg0) {
        this.lineColor = arg0;
    }

    public void setLineSymbolID(int arg0) {
        this.lineSymbolID = arg0;
    }

    public void setLineWidth(double arg0) {
        this.lineWidth = arg0;
    }

    public void setMarkerAngle(double arg0) {
        this.markerAngle = arg0;
    }

    public void setMarkerSymbolID(int arg0) {
        this.markerSymbolID = arg0;
    }

    public void setFillGradientMode(com.torrerio.data.FillGradientMode arg0) {
        this.fillGradientMode = arg0;
    }

    public void setMarkerSize(com.torrerio.data.Size2D arg0) {
        this.markerSize = arg0;
    }
    private boolean fixedColorOfSVG;

    public boolean isFixedColorOfSVG() {
        return fixedColorOfSVG;
    }

    public void setFixedColorOfSVG(boolean arg0) {
        this.fixedColorOfSVG = arg0;
    }
}
