package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme label.
 */
public class ThemeLabel extends Theme {
    private com.torrerio.data.GeoStyle backStyle;

    public com.torrerio.data.GeoStyle getBackStyle() {
        return backStyle;
    }
    private com.torrerio.mapping.LabelBackShape backShape;

    public com.torrerio.mapping.LabelBackShape getBackShape() {
        return backShape;
    }
    private boolean alongLine;

    public boolean isAlongLine() {
        return alongLine;
    }
    private boolean angleFixed;

    public boolean isAngleFixed() {
        return angleFixed;
    }
    private com.torrerio.mapping.AlongLineDirection alongLineDirection;

    public com.torrerio.mapping.AlongLineDirection getAlongLineDirection() {
        return alongLineDirection;
    }
    private com.torrerio.mapping.LabelMatrix labels;

    public com.torrerio.mapping.LabelMatrix getLabels() {
        return labels;
    }
    private boolean leaderLineDisplayed;

    public boolean isLeaderLineDisplayed() {
        return leaderLineDisplayed;
    }
    private boolean overlapAvoided;

    public boolean isOverlapAvoided() {
        return overlapAvoided;
    }
    private String labelExpression;

    public String getLabelExpression() {
        return labelExpression;
    }
    private double labelRepeatInterval;

    public double getLabelRepeatInterval() {
        return labelRepeatInterval;
    }
    private com.torrerio.data.GeoStyle leaderLineStyle;

    public com.torrerio.data.GeoStyle getLeaderLineStyle() {
        return leaderLineStyle;
    }
    private int maxTextHeight;

    public int getMaxTextHeight() {
        return maxTextHeight;
    }
    private int maxTextWidth;

    public int getMaxTextWidth() {
        return maxTextWidth;
    }
    private int minTextHeight;

    public int getMinTextHeight() {
        return minTextHeight;
    }
    private int minTextWidth;

    public int getMinTextWidth() {
        return minTextWidth;
    }
    private int numericPrecision;

    public int getNumericPrecision() {
        return numericPrecision;
    }
    private boolean offsetFixed;

    public boolean isOffsetFixed() {
        return offsetFixed;
    }
    private String offsetX;

    public String getOffsetX() {
        return offsetX;
    }
    private String offsetY;

    public String getOffsetY() {
        return offsetY;
    }
    private int maxLabelLength;

    public int getMaxLabelLength() {
        return maxLabelLength;
    }
    private com.torrerio.mapping.OverLengthLabelMode overLengthMode;

    public com.torrerio.mapping.OverLengthLabelMode getOverLengthMode() {
        return overLengthMode;
    }
    private boolean repeatedLabelAvoided;

    public boolean isRepeatedLabelAvoided() {
        return repeatedLabelAvoided;
    }
    private boolean repeatIntervalFixed;

    public boolean isRepeatIntervalFixed() {
        return repeatIntervalFixed;
    }
    private String rangeExpression;

    public String getRangeExpression() {
        return rangeExpression;
    }
    private boolean smallGeometryLabeled;

    public boolean isSmallGeometryLabeled() {
        return smallGeometryLabeled;
    }
    private com.torrerio.data.TextStyle uniformStyle;

    public com.torrerio.data.TextStyle getUniformStyle() {
        return uniformStyle;
    }
    private com.torrerio.mapping.MixedTextStyle uniformMixedStyle;

    public com.torrerio.mapping.MixedTextStyle getUniformMixedStyle() {
        return uniformMixedStyle;
    }
    private final java.util.List<com.torrerio.mapping.ThemeLabelItem> items = new java.util.ArrayList<>();

    public int getCount() {
        return items.size();
    }

    public com.torrerio.mapping.ThemeLabelItem getItem(int arg0) {
        return items.get(arg0);
    }
    private String uniqueExpression;

    public String getUniqueExpression() {
        return uniqueExpression;
    }
    private double alongLineSpaceRatio;

    public double getAlongLineSpaceRatio() {
        return alongLineSpaceRatio;
    }
    private final com.torrerio.mapping.ThemeLabelUniqueItems uniqueItems = new com.torrerio.mapping.ThemeLabelUniqueItems();

    public com.torrerio.mapping.ThemeLabelUniqueItems getUniqueItems() {
        return uniqueItems;
    }
    private java.util.Map memoryData;

    public java.util.Map getMemoryData() {
        return memoryData;
    }

    public void setAlongLine(boolean arg0) {
        this.alongLine = arg0;
    }

    public void setAngleFixed(boolean arg0) {
        this.angleFixed = arg0;
    }

    public void setBackShape(com.torrerio.mapping.LabelBackShape arg0) {
        this.backShape = arg0;
    }

    public void setBackStyle(com.torrerio.data.GeoStyle arg0) {
        this.backStyle = arg0;
    }
    private boolean flowEnabled;

    public void setFlowEnabled(boolean arg0) {
        this.flowEnabled = arg0;
    }

    public void setLabelExpression(String arg0) {
        this.labelExpression = arg0;
    }

    public void setRangeExpression(String arg0) {
        this.rangeExpression = arg0;
    }

    public void clear() {
        items.clear();
    }

    public void setUniqueExpression(String arg0) {
        this.uniqueExpression = arg0;
    }

    public void setLabelRepeatInterval(double arg0) {
        this.labelRepeatInterval = arg0;
    }

    public void setLeaderLineDisplayed(boolean arg0) {
        this.leaderLineDisplayed = arg0;
    }

    public void setLeaderLineStyle(com.torrerio.data.GeoStyle arg0) {
        this.leaderLineStyle = arg0;
    }

    public void setMaxTextHeight(int arg0) {
        this.maxTextHeight = arg0;
    }

    public void setMaxTextWidth(int arg0) {
        this.maxTextWidth = arg0;
    }

    public void setMinTextHeight(int arg0) {
        this.minTextHeight = arg0;
    }

    public void setMinTextWidth(int arg0) {
        this.minTextWidth = arg0;
    }

    public void setMaxLabelLength(int arg0) {
        this.maxLabelLength = arg0;
    }

    public void setMemoryData(java.util.Map arg0) {
        this.memoryData = arg0;
    }

    public void setLabels(com.torrerio.mapping.LabelMatrix arg0) {
        this.labels = arg0;
    }

    public void setNumericPrecision(int arg0) {
        this.numericPrecision = arg0;
    }

    public void setOffsetFixed(boolean arg0) {
        this.offsetFixed = arg0;
    }

    public void setOverlapAvoided(boolean arg0) {
        this.overlapAvoided = arg0;
    }

    public void setOffsetX(String arg0) {
        this.offsetX = arg0;
    }

    public void setOffsetY(String arg0) {
        this.offsetY = arg0;
    }

    public void setOverLengthMode(com.torrerio.mapping.OverLengthLabelMode arg0) {
        this.overLengthMode = arg0;
    }

    public void setRepeatedLabelAvoided(boolean arg0) {
        this.repeatedLabelAvoided = arg0;
    }

    public void setRepeatIntervalFixed(boolean arg0) {
        this.repeatIntervalFixed = arg0;
    }

    public void setSmallGeometryLabeled(boolean arg0) {
        this.smallGeometryLabeled = arg0;
    }

    public void setAlongLineSpaceRatio(double arg0) {
        this.alongLineSpaceRatio = arg0;
    }

    public void setUniformStyle(com.torrerio.data.TextStyle arg0) {
        this.uniformStyle = arg0;
    }
    private com.torrerio.mapping.MixedTextStyle uniformMixedSytle;

    public void setUniformMixedSytle(com.torrerio.mapping.MixedTextStyle arg0) {
        this.uniformMixedSytle = arg0;
    }

    public void setAlongLineDirection(com.torrerio.mapping.AlongLineDirection arg0) {
        this.alongLineDirection = arg0;
    }

    public boolean addToTail(Object arg0) {
        return items.add((com.torrerio.mapping.ThemeLabelItem) arg0);
    }
}
