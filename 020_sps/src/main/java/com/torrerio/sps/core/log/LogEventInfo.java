/*
 * Mutable holder for one log event's thread name, timestamp, level, message and throwable text,
 * read by GPLogUtil to route the event into a process history.
 */
package com.torrerio.sps.core.log;

public class LogEventInfo {
    private String threadName;
    /**
     * Compared with the process start time; events earlier than the start are not recorded.
     */
    private long timeStamp;
    private Level level;
    private String message;
    /**
     * Recorded as its own entry, separate from the message; null or empty means nothing extra is
     * written.
     */
    private String throwableStr;

    public LogEventInfo(String threadName, long timeStamp, Level level, String message,String throwableStr) {
        this.threadName = threadName;
        this.timeStamp = timeStamp;
        this.level = level;
        this.message = message;
        this.throwableStr = throwableStr;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThrowableStr() {
        return throwableStr;
    }

    public void setThrowableStr(String throwableStr) {
        this.throwableStr = throwableStr;
    }
}
