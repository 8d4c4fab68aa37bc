/*
 * Bundles the parameters of a raster stretch: the stretch type plus the factors, histogram
 * cut-offs and CLAHE tile settings that the chosen type uses. equals and hashCode give value
 * equality over all nine fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Objects;

/**
 * 图像拉伸类。
 */
public class StretchOption implements Serializable {
    private static final long serialVersionUID = 6907096806262237691L;

    /**
     * 拉伸方式。
     */
    public StretchType stretchType;

    /**
     * <p>
     * 指定标准偏差因子。
     * </p>
     * <p>
     * 标准偏差因子用于控制统计拉伸的程度，默认值为 2.0。
     */
    public double stdevCoefficient = 2.0;

    /**
     * <p>
     * 指定高斯拉伸因子，只有高斯拉伸才需要用到此属性。
     * </p>
     * <p>
     * 高斯拉伸因子用于控制高斯拉伸的程度，默认值为 2.0。
     */
    public double gaussianCoefficient = 2.0;

    /**
     * 指定拉伸是否使用中值。
     */
    public boolean useMedianValue;

    /**
     * 直方图最小百分比截断。
     */
    public double minPercent;

    /**
     * 直方图最大百分比截断。
     */
    public double maxPercent;

    /**
     * CLAHE 算法 clip 的阈值
     */
    public double clipLimit = 2.0;

    /**
     * CLAHE 算法分块的行数
     */
    public int rowSize = 2;

    /**
     * CLAHE 算法分块的列数
     */
    public int colSize = 2;

    /**
     * 图像拉伸枚举类。
     */
    public enum StretchType {

        /**
         * 无拉伸
         */
        NONE,
        /**
         * 高斯拉伸
         */
        GAUSSIAN,
        /**
         * 百分比拉伸
         */
        PERCENTCLIP,
        /**
         * 最小最大拉伸
         */
        MINIMUMMAXIMUM,
        /**
         * 标准偏差拉伸
         */
        STANDARDDEVIATION,
        /**
         * 对比度受限局部直方图均衡化
         */
        CLAHE
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is compared, so an instance of a subclass never equals a plain StretchOption,
        // even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        StretchOption that = (StretchOption) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // the result consistent with the boxed Double hashes used in hashCode.
        return Double.compare(that.stdevCoefficient, stdevCoefficient) == 0 && Double.compare(that.gaussianCoefficient, gaussianCoefficient) == 0 && useMedianValue == that.useMedianValue && Double.compare(that.minPercent, minPercent) == 0 && Double.compare(that.maxPercent, maxPercent) == 0 && Double.compare(that.clipLimit, clipLimit) == 0 && rowSize == that.rowSize && colSize == that.colSize && stretchType == that.stretchType;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each field into an array and hashes the same nine fields that equals
        // compares.
        return Objects.hash(stretchType, stdevCoefficient, gaussianCoefficient, useMedianValue, minPercent, maxPercent, clipLimit, rowSize, colSize);
    }
}
