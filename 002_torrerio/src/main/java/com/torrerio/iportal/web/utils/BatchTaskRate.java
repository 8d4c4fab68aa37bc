/*
 * Progress counter shared by batch workers and readers. The mutators and most getters are
 * synchronized. Each reported success or failure updates the completed fraction, and the end time
 * is recorded the first time that fraction reaches 1.
 */
package com.torrerio.iportal.web.utils;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BatchTaskRate implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The counting constructor keeps this equal to taskId.
     */
    @Deprecated
    private String harvestId;
    private String taskId;
    private int taskCount = 0;
    private int successCount = 0;
    private int failedCount = 0;
    /**
     * Starts at 1, so a batch with zero tasks reads as finished. taskEndTime stays -1 until
     * completion is first seen.
     */
    private double rate = 1;
    private long taskEndTime = -1;
    /**
     * Transient, so it is null after deserialization; getResult then returns an empty list.
     * getResult and setResult both work on copies.
     */
    private transient List<Object> result = new ArrayList<Object>();

    public BatchTaskRate() {

    }

    public BatchTaskRate(int taskCount) {
        // Each counted batch gets a random UUID as its id.
        this.taskId = UUID.randomUUID().toString();
        this.harvestId = this.taskId;
        this.taskCount = taskCount;
    }

    /**
     * Recomputes the fraction from the counters: 3 successes and 1 failure out of 4 tasks give
     * 1.0. taskEndTime is stamped once, the first time the fraction is within 1e-7 of 1, so a
     * plain read can set it as well as the add methods.
     */
    public synchronized double getRate() {
        if (this.taskCount != 0) {
            rate = (double) (this.successCount + this.failedCount) / this.taskCount;
        }
        if (Math.abs(rate - 1) < 0.0000001 && this.taskEndTime == -1) {
            this.taskEndTime = System.currentTimeMillis();
        }
        return rate;
    }

    public synchronized long getTaskEndTime() {
        return this.taskEndTime;
    }

    public synchronized void addSuccessCount() {
        this.successCount++;
        getRate();
    }

    public synchronized void addFailedCount() {
        this.failedCount++;
        getRate();
    }

    public synchronized void addResult(Object result) {
        this.result.add(result);
    }

    public synchronized List<Object> getResult() {
        if (this.result == null) {
            return Lists.newArrayList();
        } else {
            return Lists.newArrayList(this.result);
        }
    }

    public String getTaskId() {
        return taskId;
    }

    @Deprecated
    public String getHarvestId() {
        return this.harvestId;
    }

    public synchronized int getTaskCount() {
        return taskCount;
    }

    public synchronized int getSuccessCount() {
        return successCount;
    }

    public synchronized int getFailedCount() {
        return failedCount;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public synchronized void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public synchronized void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public synchronized void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public synchronized void setResult(List<Object> result) {
        this.result = Lists.newArrayList(result);
    }

    public synchronized void setRate(double rate) {
        this.rate = rate;
    }
}
