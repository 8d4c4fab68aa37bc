/*
 * Holds each raster image setting of a CAD import in a plain field whose setter stores the value
 * with no range check, so unset numbers read 0, booleans false and objects null.
 */
package com.torrerio.data.conversion;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the raster image settings of a CAD import.
 */
public class CADRasterImageSetting {

    private boolean isPixelClip;

    public boolean getIsPixelClip() {
        return isPixelClip;
    }

    public void setIsPixelClip(boolean isPixelClip) {
        this.isPixelClip = isPixelClip;
    }

    private double width;

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    private double height;

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    private int pixelWidth;

    public int getPixelWidth() {
        return pixelWidth;
    }

    public void setPixelWidth(int pixelWidth) {
        this.pixelWidth = pixelWidth;
    }

    private int pixelHeight;

    public int getPixelHeight() {
        return pixelHeight;
    }

    public void setPixelHeight(int pixelHeight) {
        this.pixelHeight = pixelHeight;
    }

    private double rotationAngle;

    public double getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(double rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    private int contrast;

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    private int brightness;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    private String savePath;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    private boolean isTransparent;

    public boolean getIsTransparent() {
        return isTransparent;
    }

    public void setIsTransparent(boolean isTransparent) {
        this.isTransparent = isTransparent;
    }

    private Point3D orientation;

    public Point3D getOrientation() {
        return orientation;
    }

    public void setOrientation(Point3D orientation) {
        this.orientation = orientation;
    }

    private Point2Ds clipBoundary;

    public Point2Ds getClipBoundary() {
        return clipBoundary;
    }

    public void setClipBoundary(Point2Ds clipBoundary) {
        this.clipBoundary = clipBoundary;
    }

    private int fade;

    public int getFade() {
        return fade;
    }

    public void setFade(int fade) {
        this.fade = fade;
    }
}
