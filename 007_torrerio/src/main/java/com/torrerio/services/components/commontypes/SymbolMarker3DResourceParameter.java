/*
 * Parameter for a 3D marker-symbol resource. It adds a markerID to ResourceParameter3D and sets
 * resourceType to SYMBOLMARKER3D. Copying and value equality both include the parent's state.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SymbolMarker3DResourceParameter extends ResourceParameter3D {

    private static final long serialVersionUID = 5551220685342702973L;

    public int markerID;

    public SymbolMarker3DResourceParameter() {
        super();
        this.resourceType = ResourceType.SYMBOLMARKER3D;
    }

    public SymbolMarker3DResourceParameter(SymbolMarker3DResourceParameter symbol3DResourceParameter) {
        super(symbol3DResourceParameter);
        this.markerID = symbol3DResourceParameter.markerID;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        SymbolMarker3DResourceParameter rhs = (SymbolMarker3DResourceParameter) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).
                append(this.markerID, rhs.markerID).
                isEquals();
    }

    @Override
    public int hashCode() {
        // Worked case: appending the parent hash h to the start value 1011 gives 1011*1013 + h =
        // 1,024,143 + h. Appending markerID m then gives that total times 1013 plus m, wrapping on
        // int overflow.
        return new HashCodeBuilder(1011, 1013).
                append(super.hashCode()).
                append(this.markerID).
                toHashCode();
    }

}
