/*
 * Recognises pyramid dataset names and extracts the level number from them. isPyramidDataset
 * simply checks whether getPyramidLevel finds a level.
 */
package com.torrerio.services.util;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 矢量数据金字塔工具类
 */
public class VectorPyramidUtils {

    private static final String PYRAMID_MARKER = "_pyramid_";

    /**
     * 是否是金字塔数据集
     *
     * @param datasetName 矢量数据集名称
     * @return 是否是金字塔数据集
     */
    public static boolean isPyramidDataset(String datasetName) {
        return getPyramidLevel(datasetName).isPresent();
    }

    /**
     * 获取金字塔数据集的级别
     *
     * @param datasetName 矢量数据集名称
     * @return 金字塔数据集的级别
     */
    public static Optional<Integer> getPyramidLevel(String datasetName) {
        // A null name throws NullPointerException here.
        if (datasetName.indexOf(PYRAMID_MARKER) == -1) {
            return Optional.empty();
        }

        String levelPart = datasetName.substring(datasetName.indexOf(PYRAMID_MARKER) + PYRAMID_MARKER.length());
        Pattern pattern = Pattern.compile("L(\\d+)");
        Matcher matcher = pattern.matcher(levelPart);

        // matches() requires the whole remainder to match. "roads_pyramid_L3" gives "L3", which
        // yields 3, but "roads_pyramid_L3_x" yields empty.
        if (matcher.matches()) {
            // A digit run larger than the int range, such as "L99999999999", throws
            // NumberFormatException.
            return Optional.of(Integer.valueOf(matcher.group(1)));
        }

        return Optional.empty();
    }


}
