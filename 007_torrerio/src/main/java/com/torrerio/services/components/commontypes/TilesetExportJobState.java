/*
 * Tracks the progress of a tile export job: overall tile counts and timings, the run state, and
 * the scales still queued, the one being exported and those finished. Scales move from
 * toExportScales into exporttingScale and then into completedScales through
 * completeScaleExportAndfindNext; passing it null only advances the queue without recording a
 * finished scale. The copy constructor produces a separate snapshot with deep-copied scale
 * entries.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 缓存生成任务状态
 *
 */
public class TilesetExportJobState implements Serializable {

    private static final long serialVersionUID = -3708428857969761108L;

    /**
     * 要生成的总瓦片数
     */
    public int total;

    /**
     * 已经生成的瓦片数，包括失败的请求
     */
    public int completed;

    /**
     * 实际已生成的瓦片数
     */
    public int actualCompleted;

    /**
     * 开始创建瓦片的时间
     */
    public long startTime;

    /**
     * 从任务启动开始到当前状态被取得已经经过的时间，单位毫秒
     */
    public long elapsedTime;

    /**
     * 剩余时间，单位毫秒
     */
    public long remainTime;

    /**
     * 预计平均每秒可以生成的瓦片数
     */
    public int speedPerSecond;

    public TilesetExportJobRunState runState;

    /**
     * Both scale lists start empty rather than null. completeScaleExportAndfindNext relies on
     * this, since it calls add and size on them without null checks.
     */
    public List<TilesetExportScaleState> toExportScales = new ArrayList<>();

    public ExporttingScaleState exporttingScale;

    public List<TilesetExportScaleState> completedScales = new ArrayList<>();

    public TilesetExportJobState() {
    }

    /**
     * Throws IllegalArgumentException when the argument is null. Copies each non-null scale entry
     * into a new list and drops null entries. A null source list stays null here, and a null
     * exporting scale leaves the field null.
     */
    public TilesetExportJobState(TilesetExportJobState tilesetExportJobState) {
        if (tilesetExportJobState == null) {
            throw new IllegalArgumentException();
        }
        this.total = tilesetExportJobState.total;
        this.completed = tilesetExportJobState.completed;
        this.startTime = tilesetExportJobState.startTime;
        this.elapsedTime = tilesetExportJobState.elapsedTime;
        this.remainTime = tilesetExportJobState.remainTime;
        this.speedPerSecond = tilesetExportJobState.speedPerSecond;
        if (tilesetExportJobState.toExportScales != null) {
            this.toExportScales = new ArrayList<>();
            for (TilesetExportScaleState sourceScale : tilesetExportJobState.toExportScales) {
                if (sourceScale != null) {
                    TilesetExportScaleState scale = new TilesetExportScaleState(sourceScale);
                    this.toExportScales.add(scale);
                }
            }
        } else {
            this.toExportScales = null;
        }
        if (tilesetExportJobState.exporttingScale != null) {
            this.exporttingScale = new ExporttingScaleState(tilesetExportJobState.exporttingScale);
        }

        if (tilesetExportJobState.completedScales != null) {
            this.completedScales = new ArrayList<>();
            for (TilesetExportScaleState sourceScale : tilesetExportJobState.completedScales) {
                if (sourceScale != null) {
                    TilesetExportScaleState scale = new TilesetExportScaleState(sourceScale);
                    this.completedScales.add(scale);
                }
            }
        } else {
            this.completedScales = null;
        }
        this.runState = tilesetExportJobState.runState;
        this.actualCompleted = tilesetExportJobState.actualCompleted;
    }

    /**
     * Moves the queue forward by one scale. Example: with toExportScales [A, B] and a finished
     * scale X, X is appended to completedScales and A is removed from the front. exporttingScale
     * then becomes a new state for A, placed at A's starting tile index, which leaves [B] queued.
     * When the queue is already empty, exporttingScale is set to null, which marks that the last
     * scale is done.
     */
    public void completeScaleExportAndfindNext(ExporttingScaleState completedExportingScale) {
        if (completedExportingScale != null) {
            this.completedScales.add(completedExportingScale);
        }
        if (this.toExportScales.size() == 0) {
            // 到达了最后一个比例尺
            this.exporttingScale = null;
            return;
        }
        TilesetExportScaleState tilesetExportScaleState = this.toExportScales.remove(0);
        // The head entry must have a tileMatrix here. A null one throws a NullPointerException
        // before the new exporting state is set, but after the head has been removed and the
        // finished scale recorded.
        TileIndex startingIndex = tilesetExportScaleState.tileMatrix.startingIndex;
        this.exporttingScale = new ExporttingScaleState(tilesetExportScaleState, startingIndex);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so this is always true.
        return TilesetExportJobState.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(final Object objToEqual) {
        TileCacheTaskState obj = null;
        if (!(objToEqual instanceof TilesetExportJobState)) {
            return false;
        }
        TilesetExportJobState jobState = (TilesetExportJobState) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        // The scale lists are compared through List.equals, so order matters: the same scales in a
        // different order are unequal.
        builder.append(this.total, jobState.total);
        builder.append(this.completed, jobState.completed);
        builder.append(this.startTime, jobState.startTime);
        builder.append(this.elapsedTime, jobState.elapsedTime);
        builder.append(this.remainTime, jobState.remainTime);
        builder.append(this.speedPerSecond, jobState.speedPerSecond);
        if (this.toExportScales != null) {
            builder.append(this.toExportScales, jobState.toExportScales);
        }

        if (this.exporttingScale != null) {
            builder.append(this.exporttingScale, jobState.exporttingScale);
        }

        if (this.completedScales != null) {
            builder.append(this.completedScales, jobState.completedScales);
        }

        builder.append(this.runState, jobState.runState);
        builder.append(this.actualCompleted, jobState.actualCompleted);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000035, 120000037);
        hashCodeBuilder.append(this.total);
        hashCodeBuilder.append(this.completed);
        hashCodeBuilder.append(this.startTime);
        hashCodeBuilder.append(this.elapsedTime);
        hashCodeBuilder.append(this.remainTime);
        hashCodeBuilder.append(this.speedPerSecond);
        // A null list or a null exporting scale is left out of the hash, the same cases that
        // equalTo skips.
        if (this.toExportScales != null) {
            hashCodeBuilder.append(this.toExportScales);
        }

        if (this.exporttingScale != null) {
            hashCodeBuilder.append(this.exporttingScale);
        }

        if (this.completedScales != null) {
            hashCodeBuilder.append(this.completedScales);
        }

        hashCodeBuilder.append(this.runState);
        hashCodeBuilder.append(this.actualCompleted);
        return hashCodeBuilder.toHashCode();
    }
}
