/*
 * Describes a node by adding an id and an address to the CPU and memory figures inherited from
 * SystemBaseInfo. Equality and hashing cover both the inherited fields and the new ones.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NodeBaseInfo extends SystemBaseInfo implements Serializable {

    private static final long serialVersionUID = -1784724765009825338L;
    public String id;
    public String address;

    @Override
    public boolean equals(Object obj) {
        // Equal when the inherited CPU and memory fields match and the other object is also a
        // NodeBaseInfo with the same id and address.
        return obj == this || super.equals(obj) && this.equalTo(obj);
    }

    private boolean equalTo(Object objToEqual) {
        NodeBaseInfo castOther = null;
        if (!(objToEqual instanceof NodeBaseInfo)) {
            return false;
        }
        castOther = (NodeBaseInfo) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(id, castOther.id);
        builder.append(address, castOther.address);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(125, 127);
        builder.append(super.hashCode());
        builder.append(id);
        builder.append(address);

        return builder.toHashCode();
    }

}
