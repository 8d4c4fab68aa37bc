/*
 * The constructor stores the handle and the owning datasource, while every grid query or edit,
 * from cell values and extremes to pyramids, throws UnsupportedOperationException.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a grid dataset.
 */
public class DatasetGrid extends Dataset {

    DatasetGrid(long handle, Datasource datasource) {
        setHandle(handle, true);
        m_datasource = datasource;
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public double getNoValue() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void setNoValue(double noValue) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getWidth() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getHeight() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public PixelFormat getPixelFormat() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getMaxValue() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getMinValue() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double getValue(int column, int row) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean setValue2(int column, int row, double value) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean hasPyramid() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public BlockSizeOption getBlockSizeOption() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public java.awt.Point xyToGrid(Point2D point) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean update(DatasetGrid dataset) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void calculateExtremum() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean buildPyramid(ResamplingMethod method) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean buildPyramid() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
