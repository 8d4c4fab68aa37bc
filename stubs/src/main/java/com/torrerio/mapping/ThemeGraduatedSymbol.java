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

    public void setMemoryData(java.util.Map arg0) {
        this.memoryData = arg0;
    }

    public void setExpression(String arg0) {
        this.expression = arg0;
    }
    private boolean flowEnabled;

    public void setFlowEnabled(boolean arg0) {
        this.flowEnabled = arg0;
    }

    public void setLeaderLineDisplayed(boolean arg0) {
        this.leaderLineDisplayed = arg0;
    }

    public void setNegativeDisplayed(boolean arg0) {
        this.negativeDisplayed = arg0;
    }

    public void setOffsetFixed(boolean arg0) {
        this.offsetFixed = arg0;
    }

    public void setZeroDisplayed(boolean arg0) {
        this.zeroDisplayed = arg0;
    }

    public void setLeaderLineStyle(com.torrerio.data.GeoStyle arg0) {
        this.leaderLineStyle = arg0;
    }

    public void setNegativeStyle(com.torrerio.data.GeoStyle arg0) {
        this.negativeStyle = arg0;
    }

    public void setOffsetX(String arg0) {
        this.offsetX = arg0;
    }

    public void setOffsetY(String arg0) {
        this.offsetY = arg0;
    }

    public void setPositiveStyle(com.torrerio.data.GeoStyle arg0) {
        this.positiveStyle = arg0;
    }

    public void setGraduatedMode(com.torrerio.mapping.GraduatedMode arg0) {
        this.graduatedMode = arg0;
    }

    public void setZeroStyle(com.torrerio.data.GeoStyle arg0) {
        this.zeroStyle = arg0;
    }

    public void setBaseValue(double arg0) {
        this.baseValue = arg0;
    }
}
