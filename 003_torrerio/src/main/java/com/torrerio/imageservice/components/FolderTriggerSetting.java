/*
 * Serializable settings for a folder trigger: one or more paths, a delay measured in a Unit, and
 * an enable flag. Unit.convertToMs gives the length of one unit in milliseconds; for example, a
 * delay of 5 in MINUTE is 5 × 60000 = 300000 ms. getRealPaths maps each stored path through
 * ImageServiceServerConvertUtil.serverConvert, while getPaths returns the stored array itself.
 */
package com.torrerio.imageservice.components;

import com.torrerio.imageservice.util.ImageServiceServerConvertUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class FolderTriggerSetting implements Serializable {
    private static final long serialVersionUID = -6999873429698097670L;
    private String[] paths;//支持多个路径
    private Long delay;
    private Unit unit;
    private boolean enable;

    public enum Unit {
        SECOND, MINUTE, HOUR;

        /**
         * For HOUR, 1000 * 60 is computed as an int (60000) and then multiplied by 60L as a long,
         * giving 3600000. The default branch returns 0 and is not reached by the three declared
         * constants.
         */
        public Long convertToMs() {
            switch (this) {
                case HOUR:
                    return 1000 * 60 * 60L;
                case MINUTE:
                    return 1000 * 60L;
                case SECOND:
                    return 1000L;
                default:
                    return 0L;
            }
        }
    }

    public String[] getPaths() {
        return paths;
    }

    public String[] getRealPaths() {
        if (paths == null) {
            return null;
        }

        // Builds a new array of the same length, so the stored paths stay unconverted. A null
        // paths field yields null rather than an empty array.
        String[] pathArray = new String[paths.length];
        for (int i = 0; i < pathArray.length; i++) {
            pathArray[i] = ImageServiceServerConvertUtil.serverConvert(paths[i]);
        }
        return pathArray;
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
    }

    public Long getDelay() {
        return delay;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FolderTriggerSetting that = (FolderTriggerSetting) o;
        // When delay is null, the reference comparison is true only if that.delay is also null.
        // Otherwise Long.equals compares the values, which avoids calling equals on a null
        // reference.
        if (delay == null) {
            return Objects.equals(unit, that.unit) && enable == that.enable && Arrays.equals(paths, that.paths) && delay == that.delay;
        }
        return Objects.equals(unit, that.unit) && enable == that.enable && Arrays.equals(paths, that.paths) && delay.equals(that.delay);
    }

    @Override
    public int hashCode() {
        // paths is hashed with Arrays.hashCode because an array's own hashCode is identity-based;
        // this matches the Arrays.equals used in equals.
        int result = Objects.hash(unit, delay, enable);
        result = 31 * result + Arrays.hashCode(paths);
        return result;
    }

}
