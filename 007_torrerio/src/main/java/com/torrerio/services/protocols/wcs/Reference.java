/*
 * Holds a link target and its role as two strings, with a copy constructor and equality and
 * hashing over both.
 */
package com.torrerio.services.protocols.wcs;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Reference {
    public String href;
    public String role;

    public Reference() {

    }

    /**
     * Both fields are strings and are simply assigned, which yields an independent copy since
     * strings cannot change.
     */
    public Reference(Reference reference) {
        if (reference == null)
            throw new IllegalArgumentException();
        href = reference.href;
        role = reference.role;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    private boolean superEquals(Object other) {
        return Reference.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        Reference obj = null;
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (! (other instanceof Reference)) {
            return false;
        }
        obj = (Reference) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(href, obj.href);
        builder.append(role, obj.role);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Appends href before role, as equalsFields does; both seeds are odd, as HashCodeBuilder
        // requires.
        HashCodeBuilder builder = new HashCodeBuilder(11147, 11149);
        builder.append(href);
        builder.append(role);
        return builder.toHashCode();
    }
}
