/*
 * Stores one expression string for each fill, line and marker property, and each getter returns
 * the string its setter last stored, or null if it was never set; nothing here parses or checks
 * the expressions.
 */
package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme custom.
 */
public class ThemeCustom extends Theme {
    private String fillBackColorExpression;

    public String getFillBackColorExpression() {
        return fillBackColorExpression;
    }
    private String fillForeColorExpression;

    public String getFillForeColorExpression() {
        return fillForeColorExpression;
    }
    private String fillGradientAngleExpression;

    public String getFillGradientAngleExpression() {
        return fillGradientAngleExpression;
    }
    private String fillGradientModeExpression;

    public String getFillGradientModeExpression() {
        return fillGradientModeExpression;
    }
    private String fillGradientOffsetRatioXExpression;

    public String getFillGradientOffsetRatioXExpression() {
        return fillGradientOffsetRatioXExpression;
    }
    private String fillGradientOffsetRatioYExpression;

    public String getFillGradientOffsetRatioYExpression() {
        return fillGradientOffsetRatioYExpression;
    }
    private String fillOpaqueRateExpression;

    public String getFillOpaqueRateExpression() {
        return fillOpaqueRateExpression;
    }
    private String fillSymbolIDExpression;

    public String getFillSymbolIDExpression() {
        return fillSymbolIDExpression;
    }
    private String lineColorExpression;

    public String getLineColorExpression() {
        return lineColorExpression;
    }
    private String markerAngleExpression;

    public String getMarkerAngleExpression() {
        return markerAngleExpression;
    }
    private String markerSizeExpression;

    public String getMarkerSizeExpression() {
        return markerSizeExpression;
    }
    private String markerSymbolIDExpression;

    public String getMarkerSymbolIDExpression() {
        return markerSymbolIDExpression;
    }
    private String lineSymbolIDExpression;

    public String getLineSymbolIDExpression() {
        return lineSymbolIDExpression;
    }
    private String lineWidthExpression;

    public String getLineWidthExpression() {
        return lineWidthExpression;
    }

    public void setFillBackColorExpression(String fillBackColorExpression) {
        this.fillBackColorExpression = fillBackColorExpression;
    }

    public void setFillForeColorExpression(String fillForeColorExpression) {
        this.fillForeColorExpression = fillForeColorExpression;
    }

    public void setFillGradientAngleExpression(String fillGradientAngleExpression) {
        this.fillGradientAngleExpression = fillGradientAngleExpression;
    }

    public void setFillGradientModeExpression(String fillGradientModeExpression) {
        this.fillGradientModeExpression = fillGradientModeExpression;
    }

    public void setFillGradientOffsetRatioXExpression(String fillGradientOffsetRatioXExpression) {
        this.fillGradientOffsetRatioXExpression = fillGradientOffsetRatioXExpression;
    }

    public void setFillGradientOffsetRatioYExpression(String fillGradientOffsetRatioYExpression) {
        this.fillGradientOffsetRatioYExpression = fillGradientOffsetRatioYExpression;
    }

    public void setFillOpaqueRateExpression(String fillOpaqueRateExpression) {
        this.fillOpaqueRateExpression = fillOpaqueRateExpression;
    }

    public void setFillSymbolIDExpression(String fillSymbolIDExpression) {
        this.fillSymbolIDExpression = fillSymbolIDExpression;
    }

    public void setLineColorExpression(String lineColorExpression) {
        this.lineColorExpression = lineColorExpression;
    }

    public void setLineSymbolIDExpression(String lineSymbolIDExpression) {
        this.lineSymbolIDExpression = lineSymbolIDExpression;
    }

    public void setLineWidthExpression(String lineWidthExpression) {
        this.lineWidthExpression = lineWidthExpression;
    }

    public void setMarkerAngleExpression(String markerAngleExpression) {
        this.markerAngleExpression = markerAngleExpression;
    }

    public void setMarkerSizeExpression(String markerSizeExpression) {
        this.markerSizeExpression = markerSizeExpression;
    }

    public void setMarkerSymbolIDExpression(String markerSymbolIDExpression) {
        this.markerSymbolIDExpression = markerSymbolIDExpression;
    }
}
