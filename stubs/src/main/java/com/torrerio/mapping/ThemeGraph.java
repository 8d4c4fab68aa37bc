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

    public void setMemoryData(java.util.Map arg0) {
        this.memoryData = arg0;
    }

    public void setMemoryKeys(int[] arg0) {
        this.memoryKeys = arg0;
    }

    public void clear() {
        items.clear();
    }

    public void setOffsetX(String arg0) {
        this.offsetX = arg0;
    }

    public void setOffsetY(String arg0) {
        this.offsetY = arg0;
    }

    public void setOffsetFixed(boolean arg0) {
        this.offsetFixed = arg0;
    }

    public void setAxesColor(java.awt.Color arg0) {
        this.axesColor = arg0;
    }

    public void setAxesTextStyle(com.torrerio.data.TextStyle arg0) {
        this.axesTextStyle = arg0;
    }

    public void setBarWidth(double arg0) {
        this.barWidth = arg0;
    }

    public void setGraduatedMode(com.torrerio.mapping.GraduatedMode arg0) {
        this.graduatedMode = arg0;
    }

    public void setGraphTextStyle(com.torrerio.data.TextStyle arg0) {
        this.graphTextStyle = arg0;
    }

    public void setGraphTextFormat(com.torrerio.mapping.ThemeGraphTextFormat arg0) {
        this.graphTextFormat = arg0;
    }

    public void setGraphType(com.torrerio.mapping.ThemeGraphType arg0) {
        this.graphType = arg0;
    }

    public void setAxesDisplayed(boolean arg0) {
        this.axesDisplayed = arg0;
    }

    public void setAxesGridDisplayed(boolean arg0) {
        this.axesGridDisplayed = arg0;
    }

    public void setAxesTextDisplayed(boolean arg0) {
        this.axesTextDisplayed = arg0;
    }

    public void setAxesTextDisplayMode(com.torrerio.mapping.GraphAxesTextDisplayMode arg0) {
        this.axesTextDisplayMode = arg0;
    }
    private boolean flowEnabled;

    public void setFlowEnabled(boolean arg0) {
        this.flowEnabled = arg0;
    }

    public void setGraphTextDisplayed(boolean arg0) {
        this.graphTextDisplayed = arg0;
    }

    public void setLeaderLineDisplayed(boolean arg0) {
        this.leaderLineDisplayed = arg0;
    }

    public void setNegativeDisplayed(boolean arg0) {
        this.negativeDisplayed = arg0;
    }

    public void setOverlapAvoided(boolean arg0) {
        this.overlapAvoided = arg0;
    }

    public void setLeaderLineStyle(com.torrerio.data.GeoStyle arg0) {
        this.leaderLineStyle = arg0;
    }

    public void setMaxGraphSize(double arg0) {
        this.maxGraphSize = arg0;
    }

    public void setMinGraphSize(double arg0) {
        this.minGraphSize = arg0;
    }

    public void setGraphSizeFixed(boolean arg0) {
        this.graphSizeFixed = arg0;
    }

    public void setRoseAngle(double arg0) {
        this.roseAngle = arg0;
    }

    public void setStartAngle(double arg0) {
        this.startAngle = arg0;
    }

    public int add(Object arg0) {
        items.add((com.torrerio.mapping.ThemeGraphItem) arg0);
        return items.size() - 1;
    }
}
