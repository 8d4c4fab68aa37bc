/*
 * Only the constructor, which stores the handle and datasource, and dispose run here; every other
 * method throws UnsupportedOperationException instead of reading image data.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an image dataset.
 */
public class DatasetImage extends Dataset {

    DatasetImage(long handle, Datasource datasource) {
        setHandle(handle, true);
        m_datasource = datasource;
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public int getWidth() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getHeight() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getBandCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean hasPyramid() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public BlockSizeOption getBlockSizeOption() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getMaxValue(int band) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getMinValue(int band) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getNoData(int band) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public PixelFormat getPixelFormat(int band) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int addBand(DatasetImage[] datasets) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean update(DatasetImage dataset) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean buildPyramid(ResamplingMethod method) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public com.torrerio.data.Colors getPalette(int arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean buildPyramid() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
