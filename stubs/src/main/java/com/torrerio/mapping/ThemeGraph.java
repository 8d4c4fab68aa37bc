/*
 * Stores graph-theme settings in plain fields and keeps graph items in a list. add casts its
 * argument to ThemeGraphItem, so any other type throws ClassCastException, and it returns the new
 * item's index; getItem and getCount read that list, and clear empties it. havingValidItems is
 * never assigned, so isHavingValidItems always returns false here.
 */
package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme graph.
 */
public class ThemeGraph extends Theme {
    private boolean havingValidItems;

    public boolean isHavingValidItems() {
        return havingValidItems;
    }
    private java.awt.Color axesColor;

    public java.awt.Color getAxesColor() {
        return axesColor;
    }
    private com.torrerio.data.TextStyle axesTextStyle;

    public com.torrerio.data.TextStyle getAxesTextStyle() {
        return axesTextStyle;
    }
    private double barWidth;

    public double getBarWidth() {
        return barWidth;
    }
    private com.torrerio.mapping.GraduatedMode graduatedMode;

    public com.torrerio.mapping.GraduatedMode getGraduatedMode() {
        return graduatedMode;
    }
    private com.torrerio.mapping.GraphAxesTextDisplayMode axesTextDisplayMode;

    public com.torrerio.mapping.GraphAxesTextDisplayMode getAxesTextDisplayMode() {
        return axesTextDisplayMode;
    }
    private com.torrerio.mapping.ThemeGraphTextFormat graphTextFormat;

    public com.torrerio.mapping.ThemeGraphTextFormat getGraphTextFormat() {
        return graphTextFormat;
    }
    private com.torrerio.data.TextStyle graphTextStyle;

    public com.torrerio.data.TextStyle getGraphTextStyle() {
        return graphTextStyle;
    }
    private com.torrerio.mapping.ThemeGraphType graphType;

    public com.torrerio.mapping.ThemeGraphType getGraphType() {
        return graphType;
    }
    private boolean axesDisplayed;

    public boolean isAxesDisplayed() {
        return axesDisplayed;
    }
    private boolean axesGridDisplayed;

    public boolean isAxesGridDisplayed() {
        return axesGridDisplayed;
    }
    private boolean axesTextDisplayed;

    public boolean isAxesTextDisplayed() {
        return axesTextDisplayed;
    }
    private boolean graphTextDisplayed;

    public boolean isGraphTextDisplayed() {
        return graphTextDisplayed;
    }
    private boolean leaderLineDisplayed;

    public boolean isLeaderLineDisplayed() {
        return leaderLineDisplayed;
    }
    private boolean negativeDisplayed;

    public boolean isNegativeDisplayed() {
        return negativeDisplayed;
    }
    private com.torrerio.data.GeoStyle leaderLineStyle;

    public com.torrerio.data.GeoStyle getLeaderLineStyle() {
        return leaderLineStyle;
    }
    private double maxGraphSize;

    public double getMaxGraphSize() {
        return maxGraphSize;
    }
    private double minGraphSize;

    public double getMinGraphSize() {
        return minGraphSize;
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
    private boolean overlapAvoided;

    public boolean isOverlapAvoided() {
        return overlapAvoided;
    }
    private boolean graphSizeFixed;

    public boolean isGraphSizeFixed() {
        return graphSizeFixed;
    }
    private double roseAngle;

    public double getRoseAngle() {
        return roseAngle;
    }
    private double startAngle;

    public double getStartAngle() {
        return startAngle;
    }
    private java.util.Map memoryData;

    public java.util.Map getMemoryData() {
        return memoryData;
    }
    private int[] memoryKeys;

    public int[] getMemoryKeys() {
        return memoryKeys;
    }
    private final java.util.List<com.torrerio.mapping.ThemeGraphItem> items = new java.util.ArrayList<>();

    public int getCount() {
        return items.size();
    }

    public com.torrerio.mapping.ThemeGraphItem getItem(int arg0) {
        return items.get(arg0);
    }

    public void setMemoryData(java.util.Map memoryData) {
        this.memoryData = memoryData;
    }

    public void setMemoryKeys(int[] memoryKeys) {
        this.memoryKeys = memoryKeys;
    }

    public void clear() {
        items.clear();
    }

    public void setOffsetX(String offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(String offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetFixed(boolean offsetFixed) {
        this.offsetFixed = offsetFixed;
    }

    public void setAxesColor(java.awt.Color axesColor) {
        this.axesColor = axesColor;
    }

    public void setAxesTextStyle(com.torrerio.data.TextStyle axesTextStyle) {
        this.axesTextStyle = axesTextStyle;
    }

    public void setBarWidth(double barWidth) {
        this.barWidth = barWidth;
    }

    public void setGraduatedMode(com.torrerio.mapping.GraduatedMode graduatedMode) {
        this.graduatedMode = graduatedMode;
    }

    public void setGraphTextStyle(com.torrerio.data.TextStyle graphTextStyle) {
        this.graphTextStyle = graphTextStyle;
    }

    public void setGraphTextFormat(com.torrerio.mapping.ThemeGraphTextFormat graphTextFormat) {
        this.graphTextFormat = graphTextFormat;
    }

    public void setGraphType(com.torrerio.mapping.ThemeGraphType graphType) {
        this.graphType = graphType;
    }

    public void setAxesDisplayed(boolean axesDisplayed) {
        this.axesDisplayed = axesDisplayed;
    }

    public void setAxesGridDisplayed(boolean axesGridDisplayed) {
        this.axesGridDisplayed = axesGridDisplayed;
    }

    public void setAxesTextDisplayed(boolean axesTextDisplayed) {
        this.axesTextDisplayed = axesTextDisplayed;
    }

    public void setAxesTextDisplayMode(com.torrerio.mapping.GraphAxesTextDisplayMode axesTextDisplayMode) {
        this.axesTextDisplayMode = axesTextDisplayMode;
    }
    private boolean flowEnabled;

    public void setFlowEnabled(boolean flowEnabled) {
        this.flowEnabled = flowEnabled;
    }

    public void setGraphTextDisplayed(boolean graphTextDisplayed) {
        this.graphTextDisplayed = graphTextDisplayed;
    }

    public void setLeaderLineDisplayed(boolean leaderLineDisplayed) {
        this.leaderLineDisplayed = leaderLineDisplayed;
    }

    public void setNegativeDisplayed(boolean negativeDisplayed) {
        this.negativeDisplayed = negativeDisplayed;
    }

    public void setOverlapAvoided(boolean overlapAvoided) {
        this.overlapAvoided = overlapAvoided;
    }

    public void setLeaderLineStyle(com.torrerio.data.GeoStyle leaderLineStyle) {
        this.leaderLineStyle = leaderLineStyle;
    }

    public void setMaxGraphSize(double maxGraphSize) {
        this.maxGraphSize = maxGraphSize;
    }

    public void setMinGraphSize(double minGraphSize) {
        this.minGraphSize = minGraphSize;
    }

    public void setGraphSizeFixed(boolean graphSizeFixed) {
        this.graphSizeFixed = graphSizeFixed;
    }

    public void setRoseAngle(double roseAngle) {
        this.roseAngle = roseAngle;
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
    }

    public int add(Object arg0) {
        items.add((com.torrerio.mapping.ThemeGraphItem) arg0);
        return items.size() - 1;
    }
}
