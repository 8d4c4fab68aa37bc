/*
 * Lets a caller wait for one worker's idle report: reportedIdle records the flag and the time for
 * the matching id, and untilReportIdle polls the volatile fields from another thread.
 */
package com.torrerio.server.master;

import org.apache.commons.lang3.StringUtils;

class WaitReportIdleListener implements IdleWorkerMoniterListener {
    private String workerId;
    private volatile boolean idle = false;
    private volatile long reportTime = 0;

    public WaitReportIdleListener id(String value) {
        this.workerId = value;
        return this;
    }

    @Override
    public void reportedIdle(String workerId, boolean idle) {
        if (StringUtils.equals(this.workerId, workerId)) {
            this.idle = idle;
            reportTime = System.currentTimeMillis();
        }
    }

    /**
     * Polls once a second, so a count of 2 allows up to three sleeps. It also returns after any
     * sleep if no report has come yet or the last report is over 3000 ms old.
     */
    public void untilReportIdle(int second2Wait) throws Exception {
        for (int i = second2Wait; !idle && i >= 0; ) {
            try {
                Thread.sleep(1000);
                i--;
                if (reportTime == 0 || (System.currentTimeMillis() - reportTime > 3000)) {
                    return;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}
