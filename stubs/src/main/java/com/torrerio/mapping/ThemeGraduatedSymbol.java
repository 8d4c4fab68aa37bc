/*
 * Stores graduated-symbol settings in plain fields, and each getter returns what its setter last
 * stored; nothing here validates the values or draws anything.
 */
package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme graduated symbol.
 */
public class ThemeGraduatedSymbol extends Theme {
    private String expression;

    public String getExpression() {
        return expression;
    }
    private double baseValue;

    public double getBaseValue() {
        return baseValue;
    }
    private String offsetX;

    public String getOffsetX() {
        return offsetX;
    }
    private String offsetY;

    public String getOffsetY() {
        return offsetY;
    }
    private boolean offsetFixed;

    public boolean isOffsetFixed() {
        return offsetFixed;
    }
    private boolean leaderLineDisplayed;

    public boolean isLeaderLineDisplayed() {
        return leaderLineDisplayed;
    }
    private boolean negativeDisplayed;

    public boolean isNegativeDisplayed() {
        return negativeDisplayed;
    }
    private boolean zeroDisplayed;

    public boolean isZeroDisplayed() {
        return zeroDisplayed;
    }
    private com.torrerio.data.GeoStyle positiveStyle;

    public com.torrerio.data.GeoStyle getPositiveStyle() {
        return positiveStyle;
    }
    private com.torrerio.mapping.GraduatedMode graduatedMode;

    public com.torrerio.mapping.GraduatedMode getGraduatedMode() {
        return graduatedMode;
    }
    private com.torrerio.data.GeoStyle leaderLineStyle;

    public com.torrerio.data.GeoStyle getLeaderLineStyle() {
        return leaderLineStyle;
    }
    private com.torrerio.data.GeoStyle negativeStyle;

    public com.torrerio.data.GeoStyle getNegativeStyle() {
        return negativeStyle;
    }
    private com.torrerio.data.GeoStyle zeroStyle;

    public com.torrerio.data.GeoStyle getZeroStyle() {
        return zeroStyle;
    }
    private java.util.Map memoryData;

    public java.util.Map getMemoryData() {
        return memoryData;
    }

    public void setMemoryData(java.util.Map memoryData) {
        this.memoryData = memoryData;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
    private boolean flowEnabled;

    public void setFlowEnabled(boolean flowEnabled) {
        this.flowEnabled = flowEnabled;
    }

    public void setLeaderLineDisplayed(boolean leaderLineDisplayed) {
        this.leaderLineDisplayed = leaderLineDisplayed;
    }

    public void setNegativeDisplayed(boolean negativeDisplayed) {
        this.negativeDisplayed = negativeDisplayed;
    }

    public void setOffsetFixed(boolean offsetFixed) {
        this.offsetFixed = offsetFixed;
    }

    public void setZeroDisplayed(boolean zeroDisplayed) {
        this.zeroDisplayed = zeroDisplayed;
    }

    public void setLeaderLineStyle(com.torrerio.data.GeoStyle leaderLineStyle) {
        this.leaderLineStyle = leaderLineStyle;
    }

    public void setNegativeStyle(com.torrerio.data.GeoStyle negativeStyle) {
        this.negativeStyle = negativeStyle;
    }

    public void setOffsetX(String offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(String offsetY) {
        this.offsetY = offsetY;
    }

    public void setPositiveStyle(com.torrerio.data.GeoStyle positiveStyle) {
        this.positiveStyle = positiveStyle;
    }

    public void setGraduatedMode(com.torrerio.mapping.GraduatedMode graduatedMode) {
        this.graduatedMode = graduatedMode;
    }

    public void setZeroStyle(com.torrerio.data.GeoStyle zeroStyle) {
        this.zeroStyle = zeroStyle;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }
}
