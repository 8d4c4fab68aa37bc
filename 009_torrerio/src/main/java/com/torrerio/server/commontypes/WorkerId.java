package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * The id of a worker process, equal by its external form (the id string the worker was started
 * with).
 */
public class WorkerId implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private final String id;

    public WorkerId(String id) {
        if (id == null) {
            throw new IllegalArgumentException("worker id null");
        }
        this.id = id;
    }

    public String toExternalForm() {
        return id;
    }

    @Override
    public WorkerId clone() {
        return new WorkerId(id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WorkerId && id.equals(((WorkerId) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
