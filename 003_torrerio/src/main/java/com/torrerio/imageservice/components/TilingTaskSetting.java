/*
 * Carries the settings of a tile cutting task: start and end level, the number of parallel tasks,
 * whether tiling is enabled, whether a cron schedule is used, and the cron strings. The
 * three-argument constructor fills only the levels and the task count, so both flags start false
 * and cron starts null. getCron hides that null, while equals and hashCode read the field itself
 * and compare it by content.
 */
package com.torrerio.imageservice.components;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * 瓦片切割任务信息：切图级别、并行进程数，立即切图或按定时（cron 为 "开始-结束" 形式）切图
 */
public class TilingTaskSetting implements Serializable {
    private static final long serialVersionUID = 8811096413318064466L;

    private int startLevel;
    private int endLevel;
    private int parallelTaskCount;
    private boolean enableTileTask;
    private boolean enableCron;
    private String[] cron;

    public TilingTaskSetting() {
    }

    public TilingTaskSetting(int startLevel, int endLevel, int parallelTaskCount) {
        this.startLevel = startLevel;
        this.endLevel = endLevel;
        this.parallelTaskCount = parallelTaskCount;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    public int getEndLevel() {
        return endLevel;
    }

    public void setEndLevel(int endLevel) {
        this.endLevel = endLevel;
    }

    public int getParallelTaskCount() {
        return parallelTaskCount;
    }

    public void setParallelTaskCount(int parallelTaskCount) {
        this.parallelTaskCount = parallelTaskCount;
    }

    public boolean isEnableTileTask() {
        return enableTileTask;
    }

    public void setEnableTileTask(boolean enableTileTask) {
        this.enableTileTask = enableTileTask;
    }

    public boolean isEnableCron() {
        return enableCron;
    }

    public void setEnableCron(boolean enableCron) {
        this.enableCron = enableCron;
    }

    /**
     * Never returns null: an unset cron reads as an empty array.
     */
    public String[] getCron() {
        // When cron is unset, each call returns a new empty array; a set array is returned as is,
        // so writing into it changes this setting.
        return cron != null ? cron : new String[0];
    }

    public void setCron(String[] cron) {
        this.cron = cron;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TilingTaskSetting that = (TilingTaskSetting) o;
        // Arrays.equals compares cron element by element, so separate arrays with the same strings
        // match; it reads the field, so a null cron does not equal an empty array even though
        // getCron returns an empty array for both.
        return startLevel == that.startLevel && endLevel == that.endLevel && parallelTaskCount == that.parallelTaskCount
                && enableTileTask == that.enableTileTask && enableCron == that.enableCron && Arrays.equals(cron, that.cron);
    }

    @Override
    public int hashCode() {
        // Adds Arrays.hashCode of cron (0 for null) to 31 times the hash of the scalar fields, so
        // settings that are equal by content hash alike.
        return 31 * Objects.hash(startLevel, endLevel, parallelTaskCount, enableTileTask, enableCron) + Arrays.hashCode(cron);
    }
}
