/*
 * No field here is ever assigned, so each getter of a new object returns null, false or zero.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): symbol line base.
 */
public class SymbolLineBase {
    private com.torrerio.data.LineDashType dashType;

    public com.torrerio.data.LineDashType getDashType() {
        return dashType;
    }
    private int[] solidPattern;

    public int[] getSolidPattern() {
        return solidPattern;
    }
    private boolean isWidthFixed;

    public boolean getIsWidthFixed() {
        return isWidthFixed;
    }
    private double fixedWidth;

    public double getFixedWidth() {
        return fixedWidth;
    }
    private int verticalOffset;

    public int getVerticalOffset() {
        return verticalOffset;
    }
    private double verticalLength;

    public double getVerticalLength() {
        return verticalLength;
    }
    private com.torrerio.data.SymbolLineBaseType type;

    public com.torrerio.data.SymbolLineBaseType getType() {
        return type;
    }
    private boolean isColorFixed;

    public boolean getIsColorFixed() {
        return isColorFixed;
    }
    private java.awt.Color fixedColor;

    public java.awt.Color getFixedColor() {
        return fixedColor;
    }
    private com.torrerio.data.LineJoinType joinType;

    public com.torrerio.data.LineJoinType getJoinType() {
        return joinType;
    }
    private com.torrerio.data.LineCapType capType;

    public com.torrerio.data.LineCapType getCapType() {
        return capType;
    }
    private double horizonOffset;

    public double getHorizonOffset() {
        return horizonOffset;
    }
    private double rotation;

    public double getRotation() {
        return rotation;
    }
    private boolean isStartWithSolid;

    public boolean getIsStartWithSolid() {
        return isStartWithSolid;
    }
}
