/*
 * Records that a user marked one resource of a given type; it is serializable and compared by
 * value over id, username, type and resource id.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FavoriteResourceItem implements Serializable {
    private static final long serialVersionUID = -3341942717532863748L;
    public Integer id;
    public String username;
    public ResourceEntity.ResourceType resourceType;
    public Integer resourceId;

    public FavoriteResourceItem() {
    }

    public FavoriteResourceItem(ResourceEntity.ResourceType resourceType, Integer resourceId, String username) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.username = username;
    }

    /**
     * Neither constructor sets id, which stays null until assigned; this two-argument form also
     * leaves username null.
     */
    public FavoriteResourceItem(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
    }

    @Override
    public boolean equals(Object rhs) {
        // The null and class check runs before the identity check; the outcome is the same, since
        // an object always has its own class.
        if (rhs == null || rhs.getClass() != this.getClass()) {
            return false;
        }
        if (rhs == this) {
            return true;
        }

        FavoriteResourceItem rhsFrmui = (FavoriteResourceItem) rhs;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // id takes part in the comparison, so an unsaved item with id null differs from a stored
        // one with id 7 even when user, type and resource id match.
        equalsBuilder.append(this.id, rhsFrmui.id).append(this.username, rhsFrmui.username)
                .append(this.resourceType, rhsFrmui.resourceType).append(this.resourceId, rhsFrmui.resourceId);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals.
        final HashCodeBuilder builder = new HashCodeBuilder(1584420055, 1247155417);
        builder.append(this.id).append(this.username).append(this.resourceType).append(this.resourceId);
        return builder.toHashCode();
    }
}
