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

    public void setFillBackColorExpression(String arg0) {
        this.fillBackColorExpression = arg0;
    }

    public void setFillForeColorExpression(String arg0) {
        this.fillForeColorExpression = arg0;
    }

    public void setFillGradientAngleExpression(String arg0) {
        this.fillGradientAngleExpression = arg0;
    }

    public void setFillGradientModeExpression(String arg0) {
        this.fillGradientModeExpression = arg0;
    }

    public void setFillGradientOffsetRatioXExpression(String arg0) {
        this.fillGradientOffsetRatioXExpression = arg0;
    }

    public void setFillGradientOffsetRatioYExpression(String arg0) {
        this.fillGradientOffsetRatioYExpression = arg0;
    }

    public void setFillOpaqueRateExpression(String arg0) {
        this.fillOpaqueRateExpression = arg0;
    }

    public void setFillSymbolIDExpression(String arg0) {
        this.fillSymbolIDExpression = arg0;
    }

    public void setLineColorExpression(String arg0) {
        this.lineColorExpression = arg0;
    }

    public void setLineSymbolIDExpression(String arg0) {
        this.lineSymbolIDExpression = arg0;
    }

    public void setLineWidthExpression(String arg0) {
        this.lineWidthExpression = arg0;
    }

    public void setMarkerAngleExpression(String arg0) {
        this.markerAngleExpression = arg0;
    }

    public void setMarkerSizeExpression(String arg0) {
        this.markerSizeExpression = arg0;
    }

    public void setMarkerSymbolIDExpression(String arg0) {
        this.markerSymbolIDExpression = arg0;
    }
}
