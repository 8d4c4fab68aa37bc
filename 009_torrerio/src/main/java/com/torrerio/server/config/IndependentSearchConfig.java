/*
 * Extends SearchModuleConfig with an address and folds the inherited equality and hash into its
 * own.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IndependentSearchConfig extends SearchModuleConfig {
    public String address;


    @Override
    public boolean equals (Object obj) {
        // An exact class match is required, so a plain SearchModuleConfig or any other subclass
        // never equals this one.
        if (obj == null || (obj.getClass() != this.getClass())) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        IndependentSearchConfig other = (IndependentSearchConfig) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // The inherited equals result is seeded into the builder first, so a mismatch in the
        // superclass's state fails the whole comparison even when the addresses agree.
        equalsBuilder.appendSuper(super.equals(other)).append(this.address, other.address);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode () {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(201903211, 201903215);
        // The inherited hash is appended as an int, then the address, which mirrors what equals
        // compares.
        hashCodeBuilder.append(super.hashCode()).append(this.address);

        return hashCodeBuilder.toHashCode();
    }
}
