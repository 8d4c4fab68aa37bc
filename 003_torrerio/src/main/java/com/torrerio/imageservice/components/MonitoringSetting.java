/*
 * Serializable settings bean for an image service file monitor, holding the paths to watch, a
 * start time string, an interval and a list of actions. List fields are copied on set and exposed
 * read-only on get.
 */
package com.torrerio.imageservice.components;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * <p>监视设置，影像类服务的文件监视器
 */
public class MonitoringSetting implements Serializable {
    private static final long serialVersionUID = -2241579456321883221L;
    /**
     * 需要监视的文件路径
     */
    private List<String> paths;
    /**
     * 开始时间
     */
    private String startTime;
    /**
     * 间隔时间
     */
    private int intervalTime;
    /**
     * 动作
     */
    private List<ActionType> actions;

    /**
     * Package-private, so code outside this package cannot name the element type that getActions
     * and setActions use.
     */
    enum ActionType {
        /**
         * 优化
         */
        OPTIMIZE,

        /**
         * 追加
         */
        APPEND,

        /**
         * 更新瓦片
         */
        UPDATETILE
    }

    /**
     * Never returns null: an unset list yields an empty list, and the returned view rejects
     * changes.
     */
    public List<String> getPaths() {
        if (paths != null) {
            return Collections.unmodifiableList(paths);
        }
        return Collections.emptyList();
    }

    /**
     * A null argument is ignored rather than clearing the field. Any other list is copied, so
     * later edits to the caller's list do not show here.
     */
    public void setPaths(List<String> paths) {
        if (paths != null) {
            this.paths = new ArrayList<>(paths);
        }
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public List<ActionType> getActions() {
        if (actions != null) {
            return Collections.unmodifiableList(actions);
        }
        return Collections.emptyList();
    }

    public void setActions(List<ActionType> actions) {
        if (actions != null) {
            this.actions = new ArrayList<>(actions);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MonitoringSetting that = (MonitoringSetting) o;
        // Compares the raw fields, so a setting whose paths were never set differs from one given
        // an empty list, even though both getters return empty lists.
        return intervalTime == that.intervalTime
                && Objects.equals(paths, that.paths)
                && Objects.equals(startTime, that.startTime)
                && Objects.equals(actions, that.actions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(paths, startTime, intervalTime, actions);
    }
}
