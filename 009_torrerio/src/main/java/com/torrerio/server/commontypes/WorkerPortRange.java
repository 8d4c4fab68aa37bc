package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * The range of ports, both ends included, that worker processes are started on.
 */
public class WorkerPortRange implements Serializable {
    private static final long serialVersionUID = 1L;
    public final int start;
    public final int end;

    public WorkerPortRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
