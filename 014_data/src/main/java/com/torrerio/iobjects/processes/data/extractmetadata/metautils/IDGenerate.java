package com.torrerio.iobjects.processes.data.extractmetadata.metautils;

/**
 * Generates unique 64-bit ids for metadata records: the milliseconds since a fixed epoch, then the
 * generator id (5 bits), the data center id (5 bits) and a per-millisecond sequence (12 bits).
 */
public class IDGenerate {

    private static final long EPOCH = 1577836800000L;
    private static final long WORKER_ID_BITS = 5L;
    private static final long DATACENTER_ID_BITS = 5L;
    private static final long SEQUENCE_BITS = 12L;
    private static final long WORKER_ID_SHIFT = SEQUENCE_BITS;
    private static final long DATACENTER_ID_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;
    private static final long TIMESTAMP_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS + DATACENTER_ID_BITS;
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);
    private static final long WORKER_ID_MASK = ~(-1L << WORKER_ID_BITS);
    private static final long DATACENTER_ID_MASK = ~(-1L << DATACENTER_ID_BITS);

    private final long workerId;
    private final long datacenterId;
    private long sequence;
    private long lastTimestamp = -1L;

    public IDGenerate(long workerId, long datacenterId, long sequence) {
        this.workerId = workerId & WORKER_ID_MASK;
        this.datacenterId = datacenterId & DATACENTER_ID_MASK;
        this.sequence = sequence & SEQUENCE_MASK;
    }

    /**
     * Returns the next id; ids of one generator grow strictly. When the clock goes back, the last
     * time is kept until the clock catches up.
     */
    public synchronized Long nextId() {
        long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                timestamp = waitNextMillis(lastTimestamp);
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << TIMESTAMP_SHIFT) | (datacenterId << DATACENTER_ID_SHIFT)
                | (workerId << WORKER_ID_SHIFT) | sequence;
    }

    private static long waitNextMillis(long lastTimestamp) {
        long timestamp = System.currentTimeMillis();
        while (timestamp <= lastTimestamp) {
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }
}
