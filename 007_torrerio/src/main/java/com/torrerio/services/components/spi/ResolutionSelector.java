package com.torrerio.services.components.spi;

/**
 * 分辨率选择器。
 */
public class ResolutionSelector {

    /**
     * 比较精度
     */
    public static final double RESOLUTION_PRECESION = 1.0E-6d;

    private double comparePrecision = RESOLUTION_PRECESION;

    /**
     * 创建 ResolutionSelector 的实例
     * @param comparePrecesion 比较精度
     */
    public ResolutionSelector(double comparePrecesion) {
        comparePrecision = comparePrecesion;
    }

    /**
     * 在所有分辨率中选择一个适合 targetResolution 的分辨率的索引。
     *
     * <p>如果分辨率中存在与目标分辨率在误差范围内相等的分辨率，则返回该索引，否则返回 -1。</p>
     * @param resolutions：分辨率列表。
     * @param targetResolution：目标分辨率。
     * @return 返回符合条件的分辨率的索引，否则返回 -1。
     */
    public int select(double[] resolutions, double targetResolution) {
        return selectRe(resolutions, targetResolution, comparePrecision);
    }

    /**
     * 用来选择符合目标分辨率的最近似的分辨率。
     *
     * {@linkplain ResolutionSelector#select(double[], double) select} 方法的实现。
     * @param resolutions 分辨率列表
     * @param targetResolution 目标分辨率
     * @return 与 targetResolution 的差值小于允许误差的最接近分辨率在 resolutions 中的索引，否则返回 -1。
     */
    public static int selectRe(double[] resolutions, double targetResolution) {
        return selectRe(resolutions, targetResolution, RESOLUTION_PRECESION);
    }

    private static int selectRe(double[] resolutions, double targetResolution, double precision) {
        // resolutions must be non-empty: an empty array throws ArrayIndexOutOfBoundsException. On
        // ties the lowest index wins.
        double diff = Math.abs(resolutions[0] - targetResolution);
        int resultIndex = 0;

        // 查找与目标分辨率差值最小的分辨率。
        for (int i = 1; i < resolutions.length; i++) {
            double tempDiff = Math.abs(resolutions[i] - targetResolution);
            if (diff > tempDiff) {
                diff = tempDiff;
                resultIndex = i;
            }
        }

        // 允许误差范围
        double delta = Math.min(precision,
                Math.min(resolutions[resultIndex] / 2, targetResolution / 2));
        // 误差小于 delta 时，目标分辨率等于该分辨率；否则返回 -1
        if (diff < delta) {
            return resultIndex;
        } else {
            resultIndex = -1;
            return resultIndex;
        }
    }

}
