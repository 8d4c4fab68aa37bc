/*
 * Settings for elevation data: a base elevation value, the data type, a list of data entries, and
 * whether to apply a geoid file along with its path. equals requires the exact same class,
 * compares the array by content and compares the double with Double.compare. hashCode folds the
 * array's content hash into Objects.hash of the other four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * 高程信息数据的属性配置。
 */
public class ElevationDataOption implements Serializable {

    private static final long serialVersionUID = 2918042002218414751L;

    /**
     * 高程值
     */
    public double elevation;

    /**
     * 高程数据的类型
     */
    public String elevationDataType;

    /**
     * 高程数据数组集合
     */
    public String[] elevationData;

    /**
     * 是否去处理大地水准面
     */
    public boolean isUseGeoid;

    /**
     * 大地水准面文件的存放路径
     */
    public String geoidFile;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ElevationDataOption that = (ElevationDataOption) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==, and
        // hashCode follows the same rule through Double.hashCode.
        return isUseGeoid == that.isUseGeoid && Double.compare(that.elevation, elevation) == 0
                && Objects.equals(elevationDataType, that.elevationDataType)
                && Objects.equals(geoidFile, that.geoidFile)
                && Arrays.equals(elevationData, that.elevationData);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(elevationDataType, geoidFile, isUseGeoid, elevation);
        // Objects.hash would hash the array by identity, so the array's content hash is mixed in
        // separately with the usual multiplier 31.
        result = 31 * result + Arrays.hashCode(elevationData);
        return result;
    }
}
