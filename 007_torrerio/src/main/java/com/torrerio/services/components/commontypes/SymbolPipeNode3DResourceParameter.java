/*
 * Parameter for a 3D pipe-node symbol resource. It adds pipeNodeID to ResourceParameter3D and
 * marks resourceType as SYMBOLPIPENODE3D. Its copying, equality and hashing all build on the
 * parent's.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SymbolPipeNode3DResourceParameter extends ResourceParameter3D {

    private static final long serialVersionUID = 8969378528909966226L;

    public int pipeNodeID;

    public SymbolPipeNode3DResourceParameter() {
        super();
        this.resourceType = ResourceType.SYMBOLPIPENODE3D;
    }

    public SymbolPipeNode3DResourceParameter(SymbolPipeNode3DResourceParameter symbol3DResourceParameter) {
        super(symbol3DResourceParameter);
        // The parent copy constructor has already filled the inherited fields, so only pipeNodeID
        // is left to copy.
        this.pipeNodeID = symbol3DResourceParameter.pipeNodeID;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The getClass comparison rejects subclasses and other ResourceParameter3D kinds, even
        // when their shared fields match.
        if (obj.getClass() != getClass()) {
            return false;
        }
        SymbolPipeNode3DResourceParameter rhs = (SymbolPipeNode3DResourceParameter) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).
                append(this.pipeNodeID, rhs.pipeNodeID).
                isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1011, 1013).
                append(super.hashCode()).
                append(this.pipeNodeID).
                toHashCode();
    }

}
