/*
 * A Member that also carries a list of WorkerInfo; copying, equality and hashing build on Member's
 * versions and add that list.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.server.commontypes.WorkerInfo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.List;

public class MultiWorkerMember extends Member implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<WorkerInfo> workers;

    public MultiWorkerMember() {
        super();
    }

    public MultiWorkerMember(MultiWorkerMember other) {
        super(other);
        // A new ArrayList keeps list edits separate, but the WorkerInfo objects are shared; a null
        // list stays null.
        this.workers = other.workers == null ? null : new java.util.ArrayList<>(other.workers);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        MultiWorkerMember rhs = (MultiWorkerMember) obj;
        // Member's exact-class check passes here because both objects are already known to share
        // this runtime class.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.workers, rhs.workers).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2347, 2349).appendSuper(super.hashCode())
                .append(this.workers).toHashCode();
    }
}
