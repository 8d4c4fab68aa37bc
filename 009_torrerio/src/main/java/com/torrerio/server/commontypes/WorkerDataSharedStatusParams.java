/*
 * Carries a worker's shared-data status and a states string, with value equality over both fields.
 */
package com.torrerio.server.commontypes;

import com.torrerio.server.resource.DataSharedStatus;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WorkerDataSharedStatusParams implements Serializable {

    private static final long serialVersionUID = 8552548493975177334L;

    public DataSharedStatus sharedDataStatus;

    public String states;

    public WorkerDataSharedStatusParams() {

    }


    /**
     * Assigns both fields directly, so the copy refers to the same status object as the source. A
     * null argument throws NullPointerException.
     */
    public WorkerDataSharedStatusParams(WorkerDataSharedStatusParams workerDataSharedStatusParams) {
        this.sharedDataStatus = workerDataSharedStatusParams.sharedDataStatus;
        this.states = workerDataSharedStatusParams.states;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (!(o instanceof WorkerDataSharedStatusParams)) {
            return false;
        }

        final WorkerDataSharedStatusParams dto = (WorkerDataSharedStatusParams) o;
        // Either field may be null; two nulls compare equal.
        return new EqualsBuilder().append(this.sharedDataStatus, dto.sharedDataStatus)
                .append(this.states, dto.states).isEquals();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances hash alike.
        return new HashCodeBuilder().append(sharedDataStatus).append(states).hashCode();
    }
}
