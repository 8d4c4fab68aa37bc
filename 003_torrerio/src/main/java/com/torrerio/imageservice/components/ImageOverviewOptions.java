/*
 * Serializable options for building image overviews: an output directory, maximum width and
 * height, a resample factor, a no-data flag and value, and a process count. getRealOverviewsDir
 * converts the stored directory through ImageServiceServerConvertUtil.serverConvert on each call,
 * while getOverviewsDir returns it unchanged.
 */
package com.torrerio.imageservice.components;

import com.torrerio.imageservice.util.ImageServiceServerConvertUtil;

import java.io.Serializable;
import java.util.Objects;

public class ImageOverviewOptions implements Serializable {
    private static final long serialVersionUID = -5323168155013558379L;
    private String overviewsDir;

    private int maxWidth;
    private int maxHeight;
    private int resampleFactor;
    /**
     * hasNoData and nodata are stored separately. equals still compares nodata when the flag is
     * false, so two otherwise equal options with different unused nodata values are unequal.
     */
    private boolean hasNoData;
    private double nodata;
    private int processCount;

    public String getOverviewsDir() {
        return overviewsDir;
    }

    public String getRealOverviewsDir(){
        return ImageServiceServerConvertUtil.serverConvert(overviewsDir);
    }

    public void setOverviewsDir(String overviewsDir) {
        this.overviewsDir = overviewsDir;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getResampleFactor() {
        return resampleFactor;
    }

    public void setResampleFactor(int resampleFactor) {
        this.resampleFactor = resampleFactor;
    }

    public boolean isHasNoData() {
        return hasNoData;
    }

    public void setHasNoData(boolean hasNoData) {
        this.hasNoData = hasNoData;
    }

    public double getNodata() {
        return nodata;
    }

    public void setNodata(double nodata) {
        this.nodata = nodata;
    }

    public int getProcessCount() { return processCount; }

    public void setProcessCount(int processCount) { this.processCount = processCount; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageOverviewOptions that = (ImageOverviewOptions) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // Objects.hash, which hashes the boxed Double, so equal instances keep equal hashes.
        return maxWidth == that.maxWidth && maxHeight == that.maxHeight && resampleFactor == that.resampleFactor && hasNoData == that.hasNoData && Double.compare(that.nodata, nodata) == 0 && processCount == that.processCount && Objects.equals(overviewsDir, that.overviewsDir);
    }

    @Override
    public int hashCode() {
        return Objects.hash(overviewsDir, maxWidth, maxHeight, resampleFactor, hasNoData, nodata, processCount);
    }
}
