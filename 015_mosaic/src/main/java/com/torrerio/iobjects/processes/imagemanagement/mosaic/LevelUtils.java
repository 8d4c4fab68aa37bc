/*
 * Builds lists of pyramid levels in which each level halves the resolution and doubles the scale
 * of the level before it. The lists are built from either the fixed Web Mercator starting values
 * or one known level. The lists can be turned into plain resolution or scale arrays, and a
 * resolution can be matched back to its level number. All the public builders go through
 * buildLevels, which treats its input values as level 0 and shifts them to startLevel before
 * stepping.
 */
package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import java.util.ArrayList;
import java.util.List;

public final class LevelUtils {


    /**
     * Absolute tolerance used by the two-argument getLevel, in the same units as the resolutions
     * compared.
     */
    private static final double defaultPrecision = 0.01;

    /**
     * 按照WebMercator投影获取起止级别之间各级别的分辨率和比例尺
     */
    public static List<LevelInfo> getWebMercatorLODs(int startLevel, int endLevel) {
        // buildLevels uses these two values as level 0.
        double resolution = 156543.0339280406;
        double scale = 1.6901635716026555E-9;
        return buildLevels(resolution, scale, startLevel, endLevel);
    }

    /**
     * 根据已知级别信息获取起止级别之间各级别的分辨率和比例尺
     */
    public static List<LevelInfo> getLODs(LevelInfo lodInfo, int startLevel, int endLevel) {
        double res = lodInfo.resolution;
        double scale = lodInfo.scale;

        // 换算到第0级
        double mergeScale=Math.pow(2, lodInfo.level);
        // The known level is undone first. For example, level 3 with resolution 10 gives
        // mergeScale 8, so level-0 resolution 80 and level-0 scale one eighth of the given scale.
        double resolution = res * mergeScale;
        double newScale = scale / mergeScale;

        return buildLevels(resolution, newScale, startLevel, endLevel);
    }

    private static List<LevelInfo> buildLevels(double resolution, double scale, int startLevel, int endLevel)
    {
        double currentRes = resolution;
        double currentScale = scale;

        List<LevelInfo> lodInfos = new ArrayList<>();

        // Jumps straight from level 0 to startLevel. For example, resolution 80 with startLevel 2
        // starts at 20. A start of 0 or below leaves the level-0 values unchanged.
        if (startLevel > 0) {
            int count = startLevel;
            currentRes =currentRes/ Math.pow(2, count);
            currentScale =currentScale*Math.pow(2, count);
        }

        // endLevel is inclusive, so levels 2 to 4 give three entries, and a startLevel above
        // endLevel gives an empty list.
        for (int i = startLevel; i < endLevel + 1; i++)
        {
            LevelInfo lodInfo = new LevelInfo();
            {
                lodInfo.resolution = currentRes;
                lodInfo.scale = currentScale;
                lodInfo.level = i;

            }

            // 存储LOD信息
            lodInfos.add(lodInfo);
            currentRes=currentRes/ 2;
            currentScale=currentScale*2;
        }

        return lodInfos;
    }

    public static double[] getResolutions(List<LevelInfo> lodInfos)
    {
        // A null list gives an empty array, and the order of the input list is kept.
        if (lodInfos != null)
        {
            double[] resolutions = new double[lodInfos.size()];

            for (int i = 0; i < lodInfos.size(); i++)
            {
                resolutions[i] = lodInfos.get(i).resolution;
            }

            return resolutions;
        }

        return new double[0];
    }

    public static double[] getScales(List<LevelInfo> lodInfos)
    {
        if (lodInfos != null)
        {
            double[] scales = new double[lodInfos.size()];
            for (int i = 0; i < lodInfos.size(); i++)
            {
                scales[i] = lodInfos.get(i).scale;
            }

            return scales;
        }

        return new double[0];
    }

    public static int getLevel(List<LevelInfo> lodInfos, double resolution) {
        return getLevel(lodInfos,resolution,defaultPrecision);
    }

    /**
     * 获取对应分辨率的级别
     */
    public static int getLevel(List<LevelInfo> lodInfos, double resolution, double precision) {
        // Returns the first level whose resolution lies strictly within precision of the given
        // one, or -1 if none does. For example, 9.995 matches 10 at 0.01 precision.
        int result = -1;
        for (LevelInfo lodInfo : lodInfos) {
            if (isEqual(lodInfo.resolution, resolution, precision)) {
                result = lodInfo.level;
                break;
            }
        }
        return result;
    }

    /**
     * 判断是否在误差内
     */
    private static boolean isEqual(double source, double target, double precision) {
        return Math.abs(source - target) < precision;
    }
}
