package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the stretch settings of an
 * image layer, kept in memory.
 */
public class ImageStretchOption {

    private ImageStretchType stretchType = ImageStretchType.NONE;
    private double gaussianStretchRatioFactor;
    private boolean gaussianStretchMiddleFactor;
    private double standardDeviationStretchFactor;
    private double percentClipStretchMinPercent;
    private double percentClipStretchMaxPercent;
    private double claheClipLimit;
    private int claheTileRowSize;
    private int claheTileColSize;

    public ImageStretchType getStretchType() {
        return stretchType;
    }

    public void setStretchType(ImageStretchType stretchType) {
        this.stretchType = stretchType;
    }

    public double getGaussianStretchRatioFactor() {
        return gaussianStretchRatioFactor;
    }

    public void setGaussianStretchRatioFactor(double gaussianStretchRatioFactor) {
        this.gaussianStretchRatioFactor = gaussianStretchRatioFactor;
    }

    public boolean isGaussianStretchMiddleFactor() {
        return gaussianStretchMiddleFactor;
    }

    public void setGaussianStretchMiddleFactor(boolean gaussianStretchMiddleFactor) {
        this.gaussianStretchMiddleFactor = gaussianStretchMiddleFactor;
    }

    public double getStandardDeviationStretchFactor() {
        return standardDeviationStretchFactor;
    }

    public void setStandardDeviationStretchFactor(double standardDeviationStretchFactor) {
        this.standardDeviationStretchFactor = standardDeviationStretchFactor;
    }

    public double getPercentClipStretchMinPercent() {
        return percentClipStretchMinPercent;
    }

    public void setPercentClipStretchMinPercent(double percentClipStretchMinPercent) {
        this.percentClipStretchMinPercent = percentClipStretchMinPercent;
    }

    public double getPercentClipStretchMaxPercent() {
        return percentClipStretchMaxPercent;
    }

    public void setPercentClipStretchMaxPercent(double percentClipStretchMaxPercent) {
        this.percentClipStretchMaxPercent = percentClipStretchMaxPercent;
    }

    public double getCLAHEClipLimit() {
        return claheClipLimit;
    }

    public void setCLAHEClipLimit(double claheClipLimit) {
        this.claheClipLimit = claheClipLimit;
    }

    public int getCLAHETileRowSize() {
        return claheTileRowSize;
    }

    public void setCLAHETileRowSize(int claheTileRowSize) {
        this.claheTileRowSize = claheTileRowSize;
    }

    public int getCLAHETileColSize() {
        return claheTileColSize;
    }

    public void setCLAHETileColSize(int claheTileColSize) {
        this.claheTileColSize = claheTileColSize;
    }
}
