/*
 * A progress event whose fields are fixed at construction, except the cancel flag, which starts
 * false and only setCancel changes.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the progress event of a long engine operation.
 */
public class SteppedEvent extends java.util.EventObject {

    private final int percent;
    private final long remainTime;
    private final String title;
    private final String message;
    private final String senderMethodName;
    private boolean cancel;

    public SteppedEvent(Object source, int percent, long remainTime, String title, String message,
            String senderMethodName) {
        super(source);
        this.percent = percent;
        this.remainTime = remainTime;
        this.title = title;
        this.message = message;
        this.senderMethodName = senderMethodName;
    }

    public int getPercent() {
        return percent;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getSenderMethodName() {
        return senderMethodName;
    }

    public boolean getCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
