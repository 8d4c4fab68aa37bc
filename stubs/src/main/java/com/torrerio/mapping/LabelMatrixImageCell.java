package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): label matrix image cell.
 */
public class LabelMatrixImageCell {
    private double height;

    public double getHeight() {
        return height;
    }
    private double width;

    public double getWidth() {
        return width;
    }
    private String pathField;

    public String getPathField() {
        return pathField;
    }
    private double rotation;

    public double getRotation() {
        return rotation;
    }
    private boolean sizeFixed;

    public boolean isSizeFixed() {
        return sizeFixed;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setPathField(String pathField) {
        this.pathField = pathField;
    }

    public void setSizeFixed(boolean sizeFixed) {
        this.sizeFixed = sizeFixed;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }
}
