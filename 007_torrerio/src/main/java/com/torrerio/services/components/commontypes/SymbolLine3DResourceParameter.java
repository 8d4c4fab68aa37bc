/*
 * Describes a 3D line-symbol resource request. It extends ResourceParameter3D with four integer
 * IDs and an item type, and tags itself as ResourceType.SYMBOLLINE3D when constructed. It supports
 * copying, and its equals and hashCode fold in the parent's results before comparing or hashing
 * its own fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SymbolLine3DResourceParameter extends com.torrerio.services.components.commontypes.ResourceParameter3D {
    private static final long serialVersionUID = 5551220685342702973L;
    public int line3dID;
    public int modelID;
    public int baseLineID;
    public int strokeID;
    public SymbolLine3DItemType smbolLine3DItemType;

    public SymbolLine3DResourceParameter() {
        super();
        this.resourceType = ResourceType.SYMBOLLINE3D;
        // A newly built parameter defaults to LINELIB, while the copy constructor takes whatever
        // the source holds, including null.
        this.smbolLine3DItemType = SymbolLine3DItemType.LINELIB;
    }

    public SymbolLine3DResourceParameter(SymbolLine3DResourceParameter symbol3DResourceParameter) {
        // The parent copy constructor runs first, so the inherited fields, resourceType among
        // them, come from the source. The ints below are then copied by value and the enum by
        // reference.
        super(symbol3DResourceParameter);
        this.line3dID = symbol3DResourceParameter.line3dID;
        this.modelID = symbol3DResourceParameter.modelID;
        this.strokeID = symbol3DResourceParameter.strokeID;
        this.baseLineID = symbol3DResourceParameter.baseLineID;
        this.smbolLine3DItemType = symbol3DResourceParameter.smbolLine3DItemType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The check needs the exact class rather than instanceof, so a subclass instance never
        // equals a plain SymbolLine3DResourceParameter even when every field matches.
        if (obj.getClass() != getClass()) {
            return false;
        }
        SymbolLine3DResourceParameter rhs = (SymbolLine3DResourceParameter) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                                  .append(this.line3dID, rhs.line3dID)
                                  .append(this.modelID, rhs.modelID)
                                  .append(this.baseLineID, rhs.baseLineID)
                                  .append(this.strokeID, rhs.strokeID)
                                  .append(this.smbolLine3DItemType, rhs.smbolLine3DItemType)
                                  .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd constants. The total starts at 1011, and each append
        // multiplies the running total by 1013 and adds that field's hash, wrapping on int
        // overflow.
        return new HashCodeBuilder(1011, 1013).append(super.hashCode())
                                              .append(this.line3dID)
                                              .append(this.modelID)
                                              .append(this.baseLineID)
                                              .append(this.strokeID)
                                              .append(this.smbolLine3DItemType)
                                              .toHashCode();
    }
}
