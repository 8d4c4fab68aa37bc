/*
 * Records start and end times of named jobs and reports them as formatted dates and as elapsed
 * time. Each job id maps to a JobTiming in a concurrent map. startJob creates it, finishJob fixes
 * its end and computes the elapsed Time, and timeSpending reads that result. A job has to be
 * started before finishing has any effect. Finished jobs stay in the map until clearFinished or
 * removeJob drops them.
 */
package com.torrerio.sps.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class TimeTracker {
    /**
     * Holds one job's timestamps; spending is set only when the end time is set.
     */
    class JobTiming {
        private Date startTime;
        private Date endTime;
        private Time spending;

        public Date getStartTime() {
            return startTime;
        }

        public void setStartTime(Date startTime) {
            // A null start time is replaced by the current time.
            this.startTime = Optional.ofNullable(startTime).orElse(new Date());
        }

        public Date getEndTime() {
            return endTime;
        }

        public void setEndTime(Date endTime) {
            this.endTime = Optional.ofNullable(endTime).orElse(new Date());
            // Requires startTime to be set first, since the elapsed milliseconds are end minus
            // start, e.g. 1 000 to 3 500 gives 2 500 ms.
            this.spending = new Time(this.endTime.getTime() - this.startTime.getTime(), TimeType.MILLISECOND);
        }

        public Time getSpending() {
            return spending;
        }

        @Override
        public String toString() {
            // Before the job finishes, this falls back to Object's default text.
            return Optional.ofNullable(this.spending)
                    .map(Time::toString)
                    .orElseGet(super::toString);
        }

        /**
         * A job counts as finished once any end time has been recorded.
         */
        public boolean isFinished() {
            if (this.endTime != null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Keyed by job id.
     */
    private final Map<String, JobTiming> jobs = new ConcurrentHashMap<>();
    private SimpleDateFormat dateFormat;
    private String mark;

    /**
     * @param mark   标记当前统计的名称。
     */
    public TimeTracker(String mark) {
        this(mark, null);
    }

    public TimeTracker(String mark, SimpleDateFormat dateFormat) {
        this.mark = mark;
        // Without a format, dates render as "yyyy-MM-dd HH:mm:ss".
        this.dateFormat = Optional.ofNullable(dateFormat)
                .orElse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    public String getMark() {
        return mark;
    }

    /**
     * 开始统计
     *
     * @param jobId 任务标记ID。
     * @return 该工作开始格式时间
     */
    public String startJob(String jobId) {
        // Only the first call creates a timing, so starting an existing id again returns its
        // original start time rather than restarting it.
        if (!jobs.containsKey(jobId)) {
            JobTiming timing = new JobTiming();
            timing.setStartTime(new Date());
            jobs.put(jobId, timing);
        }
        return dateFormat.format(jobs.get(jobId).getStartTime());
    }

    /**
     * 结束统计
     */
    public String finishJob(String jobId) {
        // An unknown id returns "" and creates nothing, so finishing before starting is a no-op.
        if (!jobs.containsKey(jobId)) {
            return "";
        }

        JobTiming timing = jobs.get(jobId);
        // Only the first finish sets the end time; later calls return the same end time and keep
        // the same elapsed value.
        if (!timing.isFinished()) {
            timing.setEndTime(new Date());
        }
        return dateFormat.format(timing.getEndTime());
    }

    /**
     * 指定任务的花费时间
     *
     * @param jobId 任务ID。
     * @return 花费的时间文本。
     */
    public String timeSpending(String jobId) {
        // Returns "" for unknown or unfinished jobs, so callers cannot tell those cases apart.
        if (jobs.containsKey(jobId) && jobs.get(jobId).isFinished()) {
            return jobs.get(jobId).getSpending().toString();
        }
        return "";
    }

    /**
     * 清除所在已完成的任务
     */
    public void clearFinished() {
        // Removing keys while streaming is allowed because ConcurrentHashMap iterators are weakly
        // consistent rather than fail-fast.
        jobs.entrySet().stream()
            .filter(entry -> entry.getValue().isFinished())
            .map(Map.Entry::getKey)
                .forEach(jobs::remove);
    }

    /**
     * 移除指定的工作
     * @param jobId 工作ID
     */
    public void removeJob(String jobId) {
        jobs.remove(jobId);
    }
}
