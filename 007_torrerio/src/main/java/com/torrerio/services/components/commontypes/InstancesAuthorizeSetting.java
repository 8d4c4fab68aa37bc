/*
 * Pairs an array of instance names with one AuthorizeSetting; the copy constructor, equals and
 * hashCode all work over these two fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class InstancesAuthorizeSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public String[] instances;

    public AuthorizeSetting authorizeSetting;

    public InstancesAuthorizeSetting() {
        super();
    }

    public InstancesAuthorizeSetting(InstancesAuthorizeSetting other) {
        // Cloning the array means setting an element in the copy leaves the source untouched; the
        // AuthorizeSetting on the next line is shared, not copied.
        this.instances = other.instances == null ? null : other.instances.clone();
        this.authorizeSetting = other.authorizeSetting;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        InstancesAuthorizeSetting rhs = (InstancesAuthorizeSetting) obj;
        // EqualsBuilder compares the arrays element by element, so two distinct arrays holding the
        // same names are equal.
        return new EqualsBuilder()
                .append(this.instances, rhs.instances)
                .append(this.authorizeSetting, rhs.authorizeSetting).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2279, 2281)
                .append(this.instances)
                .append(this.authorizeSetting).toHashCode();
    }
}
