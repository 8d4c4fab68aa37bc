/*
 * Worker auto-recycle switch with a check period and a disposal wait; the defaults are off, 24 and
 * 120.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class AutoRecycleWorkers {
    public boolean enabled = false;
    public int checkPeriodHours = 24;
    public int maxWaitDisposeSeconds = 120;

    public AutoRecycleWorkers() {
    }

    public AutoRecycleWorkers(boolean enabled, int checkPeriodHours, int maxWaitDisposeSeconds) {
        this.enabled = enabled;
        this.checkPeriodHours = checkPeriodHours;
        this.maxWaitDisposeSeconds = maxWaitDisposeSeconds;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Classic 31-based hash, where the boolean adds 1231 or 1237, the same values
        // Boolean.hashCode uses. With the defaults: 31+24=55, then 31*55+1237=2942, then
        // 31*2942+120=91322.
        result = prime * result + checkPeriodHours;
        result = prime * result + (enabled ? 1231 : 1237);
        result = prime * result + maxWaitDisposeSeconds;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // instanceof check, so a subclass with equal fields compares equal; equality uses the same
        // three fields as hashCode.
        if (!(obj instanceof AutoRecycleWorkers)) {
            return false;
        }

        AutoRecycleWorkers recycleWorkers = (AutoRecycleWorkers) obj;
        return new EqualsBuilder().append(enabled, recycleWorkers.enabled)
                .append(checkPeriodHours, recycleWorkers.checkPeriodHours)
                .append(maxWaitDisposeSeconds, recycleWorkers.maxWaitDisposeSeconds).isEquals();

    }

}
