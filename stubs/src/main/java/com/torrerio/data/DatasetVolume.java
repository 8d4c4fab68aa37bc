package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a volume dataset.
 */
public class DatasetVolume extends Dataset {

    DatasetVolume(long handle, Datasource datasource) {
        setHandle(handle, true);
        m_datasource = datasource;
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public Colors getColorTable() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setColorTable(Colors colors) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    /**
     * The block size option, height, width, minimum and maximum value are never assigned in this
     * stub, so their getters give null, 0 or 0.0 for every volume instead of the dataset's own
     * settings.
     */
    private com.torrerio.data.BlockSizeOption blockSizeOption;

    public com.torrerio.data.BlockSizeOption getBlockSizeOption() {
        return blockSizeOption;
    }
    private int height;

    public int getHeight() {
        return height;
    }
    private int width;

    public int getWidth() {
        return width;
    }
    private double minValue;

    public double getMinValue() {
        return minValue;
    }
    private double maxValue;

    public double getMaxValue() {
        return maxValue;
    }

    public com.torrerio.data.PixelFormat getPixelFormat(int arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean buildPyramid() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
