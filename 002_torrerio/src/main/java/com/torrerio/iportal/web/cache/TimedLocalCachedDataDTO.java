/*
 * Pairs a value with the local time it was wrapped; TimedLocalCache reads that time to judge the
 * entry's age.
 */
package com.torrerio.iportal.web.cache;

import java.time.LocalDateTime;

public class TimedLocalCachedDataDTO<V> {
    private final LocalDateTime time;
    private final V data;

    public TimedLocalCachedDataDTO(V data) {
        this.time = LocalDateTime.now();
        this.data = data;
    }

    public LocalDateTime getTime() {
        return time;
    }

    public V getData() {
        return data;
    }
}
