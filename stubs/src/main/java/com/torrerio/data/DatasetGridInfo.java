/*
 * Holds grid settings in plain fields with no engine call; pixel format, bounds, maximum, minimum,
 * no-value and block size have setters but no getters here.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a new grid dataset.
 */
public class DatasetGridInfo extends InternalHandleDisposable {

    private String name = "";
    private int width;
    private int height;
    private EncodeType encodeType = EncodeType.NONE;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public EncodeType getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(EncodeType encodeType) {
        this.encodeType = encodeType;
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    private PixelFormat pixelFormat;

    public void setPixelFormat(PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    private Rectangle2D bounds;

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    private double maxValue;

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    private double minValue;

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    private double noValue;

    public void setNoValue(double noValue) {
        this.noValue = noValue;
    }

    private BlockSizeOption blockSizeOption;

    public void setBlockSizeOption(BlockSizeOption blockSizeOption) {
        this.blockSizeOption = blockSizeOption;
    }
}
