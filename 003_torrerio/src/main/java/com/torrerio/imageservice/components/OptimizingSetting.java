/*
 * Serializable bean describing how an image service is optimized. It holds flags for building
 * pyramids, building overviews and recomputing statistics, options objects for the first two, and
 * a GPModel path string. All fields are set independently, and nothing ties an options object to
 * its flag, so options may be stored while the matching flag stays false.
 */
package com.torrerio.imageservice.components;

import java.io.Serializable;
import java.util.Objects;

/**
 * <p>优化设置，影像类服务的优化设置
 */
public class OptimizingSetting implements Serializable {
    private static final long serialVersionUID = 7471599474168900644L;
    /**
     * 是否创建金字塔。
     */
    private boolean createPyramid;
    /**
     * 金字塔参数
     */
    private ImagePyramidOptions pyramidOptions;
    /**
     * GPModel路径
     */
    private String gpmodelPath;
    /**
     * 是否重新计算统计信息。
     */
    private boolean computeStats;
    /**
     * 是否重新构建概视图。
     */
    private boolean createOverview;
    /**
     * 概视图参数
     */
    private ImageOverviewOptions imageOverviewOptions;

    public boolean isCreatePyramid() {
        return createPyramid;
    }

    public void setCreatePyramid(boolean createPyramid) {
        this.createPyramid = createPyramid;
    }

    /**
     * Returned as stored, so it is null when never set; getImageOverviewOptions and getGpmodelPath
     * behave the same way.
     */
    public ImagePyramidOptions getPyramidOptions() {
        return pyramidOptions;
    }

    public void setPyramidOptions(ImagePyramidOptions pyramidOptions) {
        this.pyramidOptions = pyramidOptions;
    }

    public boolean isComputeStats() {
        return computeStats;
    }

    public void setComputeStats(boolean computeStats) {
        this.computeStats = computeStats;
    }

    public String getGpmodelPath() {
        return gpmodelPath;
    }

    public void setGpmodelPath(String gpmodelPath) {
        this.gpmodelPath = gpmodelPath;
    }

    public boolean isCreateOverview() {
        return createOverview;
    }

    public void setCreateOverview(boolean createOverview) {
        this.createOverview = createOverview;
    }

    public ImageOverviewOptions getImageOverviewOptions() {
        return imageOverviewOptions;
    }

    public void setImageOverviewOptions(ImageOverviewOptions imageOverviewOptions) {
        this.imageOverviewOptions = imageOverviewOptions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        OptimizingSetting that = (OptimizingSetting) o;
        // Booleans compare by value, while the options objects and the path use Objects.equals, so
        // two settings with nulls in the same places are equal. hashCode uses the same six fields,
        // which keeps the two consistent.
        return createPyramid == that.createPyramid
                && computeStats == that.computeStats
                && Objects.equals(pyramidOptions, that.pyramidOptions)
                && createOverview == that.createOverview
                && Objects.equals(imageOverviewOptions, that.imageOverviewOptions)
                && Objects.equals(gpmodelPath, that.gpmodelPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(createPyramid, pyramidOptions, gpmodelPath, computeStats, createOverview, imageOverviewOptions);
    }
}
