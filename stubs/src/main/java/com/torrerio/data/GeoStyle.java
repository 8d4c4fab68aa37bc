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

    /**
     * Throws here; the engine's class returns a copy of the style.
     */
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

    public void setFillBackColor(java.awt.Color fillBackColor) {
        this.fillBackColor = fillBackColor;
    }

    public void setFillBackOpaque(boolean fillBackOpaque) {
        this.fillBackOpaque = fillBackOpaque;
    }

    public void setFillForeColor(java.awt.Color fillForeColor) {
        this.fillForeColor = fillForeColor;
    }

    public void setFillGradientAngle(double fillGradientAngle) {
        this.fillGradientAngle = fillGradientAngle;
    }

    public void setFillGradientOffsetRatioX(double fillGradientOffsetRatioX) {
        this.fillGradientOffsetRatioX = fillGradientOffsetRatioX;
    }

    public void setFillGradientOffsetRatioY(double fillGradientOffsetRatioY) {
        this.fillGradientOffsetRatioY = fillGradientOffsetRatioY;
    }

    public void setFillOpaqueRate(int fillOpaqueRate) {
        this.fillOpaqueRate = fillOpaqueRate;
    }

    public void setFillSymbolID(int fillSymbolID) {
        this.fillSymbolID = fillSymbolID;
    }

    public void setLineColor(java.awt.Color lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineSymbolID(int lineSymbolID) {
        this.lineSymbolID = lineSymbolID;
    }

    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setMarkerAngle(double markerAngle) {
        this.markerAngle = markerAngle;
    }

    public void setMarkerSymbolID(int markerSymbolID) {
        this.markerSymbolID = markerSymbolID;
    }

    public void setFillGradientMode(com.torrerio.data.FillGradientMode fillGradientMode) {
        this.fillGradientMode = fillGradientMode;
    }

    public void setMarkerSize(com.torrerio.data.Size2D markerSize) {
        this.markerSize = markerSize;
    }
    private boolean fixedColorOfSVG;

    public boolean isFixedColorOfSVG() {
        return fixedColorOfSVG;
    }

    public void setFixedColorOfSVG(boolean fixedColorOfSVG) {
        this.fixedColorOfSVG = fixedColorOfSVG;
    }
}
