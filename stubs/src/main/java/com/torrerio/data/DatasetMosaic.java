/*
 * Most methods throw UnsupportedOperationException instead of working on mosaic data. Band count
 * and pixel format are plain fields read and written directly, with no engine involved.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a mosaic dataset.
 */
public class DatasetMosaic extends Dataset {

    DatasetMosaic(long handle, Datasource datasource) {
        setHandle(handle, true);
        m_datasource = datasource;
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public DatasetVector getFootprintDataset() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int rebuild(boolean rebuildFootprint, boolean rebuildBoundary, String c, boolean rebuildClip, String postfix, boolean isAutoContour, boolean isExactClip, boolean isSplitClip, int tolerance, int clipPixelLength) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
    /**
     * Never assigned in this stub, so getBoundaryDataset returns null.
     */
    private com.torrerio.data.DatasetVector boundaryDataset;

    public com.torrerio.data.DatasetVector getBoundaryDataset() {
        return boundaryDataset;
    }
    /**
     * Never assigned in this stub, so getClipDataset returns null.
     */
    private com.torrerio.data.DatasetVector clipDataset;

    public com.torrerio.data.DatasetVector getClipDataset() {
        return clipDataset;
    }
    private int bandCount;

    public int getBandCount() {
        return bandCount;
    }
    private com.torrerio.data.PixelFormat pixelFormat;

    public com.torrerio.data.PixelFormat getPixelFormat() {
        return pixelFormat;
    }

    public void setBandCount(int bandCount) {
        this.bandCount = bandCount;
    }

    public void setPixelFormat(PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public String getProductName() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean addFilesWithReport(String[] files, String clipFileExtension, String rasterType, java.util.Map<String, String> rasterParameters, StringBuilder report, MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean append(DatasetMosaic source, String filter, boolean appendOverview) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean append(DatasetMosaic source, String filter, boolean appendOverview, MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean buildPyramid(PyramidResampleType resampleType, TiffCompressType compressType, boolean rebuild, MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public double[] getNoDataValues() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isNoDataValuesEnabled() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean isReplaceFileNoDataValues() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean buildOverview(String path, int maxWidth, int maxHeight, int ratio, boolean rebuild, double noData, MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean buildStatistics(MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean buildHistograms(boolean rebuild, MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean removePyramid(MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int removeOverview(MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int clear(MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int rebuild(boolean rebuildFootprint, boolean rebuildBoundary, GeoRegion boundary, boolean rebuildClip, String postfix, boolean isAutoContour, boolean isExactClip, boolean isSplitClip, int tolerance, int clipPixelLength, MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getWidth() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public int getHeight() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public java.util.List<StatisticsResult> getStatistics() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean buildStatistics() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public int clear() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean addFiles(String[] files, String clipFileExtension, String rasterType, java.util.Map rasterParameters, MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public byte[] buildVRT(Rectangle2D bounds, double noDataValue) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void setNoDataValues(double[] values) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void setNoDataValuesEnabled(boolean enabled) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void setReplaceFileNoDataValues(boolean replace) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
