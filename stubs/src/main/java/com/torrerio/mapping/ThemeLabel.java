/*
 * Label settings are plain fields with getters and setters. Label items are kept in a list:
 * addToTail casts its argument, appends it and returns the list's add result, which is always true
 * for an ArrayList. getItem reads by index and clear empties the list.
 */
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
    /**
     * Created along with the theme and never replaced, so every call to getUniqueItems returns the
     * same collection, and items added to it stay with this theme.
     */
    private final com.torrerio.mapping.ThemeLabelUniqueItems uniqueItems = new com.torrerio.mapping.ThemeLabelUniqueItems();

    public com.torrerio.mapping.ThemeLabelUniqueItems getUniqueItems() {
        return uniqueItems;
    }
    private java.util.Map memoryData;

    public java.util.Map getMemoryData() {
        return memoryData;
    }

    public void setAlongLine(boolean alongLine) {
        this.alongLine = alongLine;
    }

    public void setAngleFixed(boolean angleFixed) {
        this.angleFixed = angleFixed;
    }

    public void setBackShape(com.torrerio.mapping.LabelBackShape backShape) {
        this.backShape = backShape;
    }

    public void setBackStyle(com.torrerio.data.GeoStyle backStyle) {
        this.backStyle = backStyle;
    }
    private boolean flowEnabled;

    public void setFlowEnabled(boolean flowEnabled) {
        this.flowEnabled = flowEnabled;
    }

    public void setLabelExpression(String labelExpression) {
        this.labelExpression = labelExpression;
    }

    public void setRangeExpression(String rangeExpression) {
        this.rangeExpression = rangeExpression;
    }

    public void clear() {
        items.clear();
    }

    public void setUniqueExpression(String uniqueExpression) {
        this.uniqueExpression = uniqueExpression;
    }

    public void setLabelRepeatInterval(double labelRepeatInterval) {
        this.labelRepeatInterval = labelRepeatInterval;
    }

    public void setLeaderLineDisplayed(boolean leaderLineDisplayed) {
        this.leaderLineDisplayed = leaderLineDisplayed;
    }

    public void setLeaderLineStyle(com.torrerio.data.GeoStyle leaderLineStyle) {
        this.leaderLineStyle = leaderLineStyle;
    }

    public void setMaxTextHeight(int maxTextHeight) {
        this.maxTextHeight = maxTextHeight;
    }

    public void setMaxTextWidth(int maxTextWidth) {
        this.maxTextWidth = maxTextWidth;
    }

    public void setMinTextHeight(int minTextHeight) {
        this.minTextHeight = minTextHeight;
    }

    public void setMinTextWidth(int minTextWidth) {
        this.minTextWidth = minTextWidth;
    }

    public void setMaxLabelLength(int maxLabelLength) {
        this.maxLabelLength = maxLabelLength;
    }

    public void setMemoryData(java.util.Map memoryData) {
        this.memoryData = memoryData;
    }

    public void setLabels(com.torrerio.mapping.LabelMatrix labels) {
        this.labels = labels;
    }

    public void setNumericPrecision(int numericPrecision) {
        this.numericPrecision = numericPrecision;
    }

    public void setOffsetFixed(boolean offsetFixed) {
        this.offsetFixed = offsetFixed;
    }

    public void setOverlapAvoided(boolean overlapAvoided) {
        this.overlapAvoided = overlapAvoided;
    }

    public void setOffsetX(String offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(String offsetY) {
        this.offsetY = offsetY;
    }

    public void setOverLengthMode(com.torrerio.mapping.OverLengthLabelMode overLengthMode) {
        this.overLengthMode = overLengthMode;
    }

    public void setRepeatedLabelAvoided(boolean repeatedLabelAvoided) {
        this.repeatedLabelAvoided = repeatedLabelAvoided;
    }

    public void setRepeatIntervalFixed(boolean repeatIntervalFixed) {
        this.repeatIntervalFixed = repeatIntervalFixed;
    }

    public void setSmallGeometryLabeled(boolean smallGeometryLabeled) {
        this.smallGeometryLabeled = smallGeometryLabeled;
    }

    public void setAlongLineSpaceRatio(double alongLineSpaceRatio) {
        this.alongLineSpaceRatio = alongLineSpaceRatio;
    }

    public void setUniformStyle(com.torrerio.data.TextStyle uniformStyle) {
        this.uniformStyle = uniformStyle;
    }
    private com.torrerio.mapping.MixedTextStyle uniformMixedSytle;

    public void setUniformMixedSytle(com.torrerio.mapping.MixedTextStyle uniformMixedSytle) {
        this.uniformMixedSytle = uniformMixedSytle;
    }

    public void setAlongLineDirection(com.torrerio.mapping.AlongLineDirection alongLineDirection) {
        this.alongLineDirection = alongLineDirection;
    }

    public boolean addToTail(Object arg0) {
        return items.add((com.torrerio.mapping.ThemeLabelItem) arg0);
    }
}
