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

    public void setHeight(double arg0) {
        this.height = arg0;
    }

    public void setWidth(double arg0) {
        this.width = arg0;
    }

    public void setPathField(String arg0) {
        this.pathField = arg0;
    }

    public void setSizeFixed(boolean arg0) {
        this.sizeFixed = arg0;
    }

    public void setRotation(double arg0) {
        this.rotation = arg0;
    }
}
