/*
 * Orders values by time and then by count; a sequence made with the no-arg constructor takes the
 * clock and a JVM-wide counter.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 服务设置的版本序号：后产生的序号大于先产生的，用于判断工作节点上的设置是否过时。
 */
public class Sequence implements Serializable, Comparable<Sequence>, Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every Sequence in the JVM; incrementAndGet gives concurrent constructor calls
     * distinct counts.
     */
    private static final AtomicLong COUNTER = new AtomicLong();
    public long time;
    public long count;

    public Sequence() {
        this(System.currentTimeMillis(), COUNTER.incrementAndGet());
    }

    public Sequence(long time, long count) {
        this.time = time;
        this.count = count;
    }

    @Override
    public int compareTo(Sequence other) {
        // For example, (1000, 5) against (1000, 7) ties on time, so the counts decide and the
        // result is negative; (999, 9) against (1000, 1) is negative on time alone.
        int byTime = Long.compare(time, other.time);
        return byTime != 0 ? byTime : Long.compare(count, other.count);
    }

    @Override
    public Sequence clone() {
        return new Sequence(time, count);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Sequence && compareTo((Sequence) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal sequences give the same
        // hash.
        return Long.hashCode(time) * 31 + Long.hashCode(count);
    }

    @Override
    public String toString() {
        return time + "." + count;
    }
}
