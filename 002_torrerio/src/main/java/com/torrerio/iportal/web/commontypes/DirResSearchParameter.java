/*
 * Search filter for directory resources that adds a name, the requesting user, a resource type, a
 * root directory and id lists to the inherited SearchParameter fields. Equality covers all of
 * them, so two filters with the same criteria compare and hash alike.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DirResSearchParameter extends SearchParameter {
    private static final long serialVersionUID = 1L;
    public String resourceName;
    public User currentUser;
    public BasicDirInfo.DirectoryResourceType type;
    public Integer rootDirId;
    /**
     * These lists are transient, so Java serialization leaves groupIds and resourceIds out and a
     * deserialized copy holds null here. equals and hashCode still read them.
     */
    public transient List<Integer> groupIds;
    public transient List<Integer> resourceIds;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DirResSearchParameter parameter = (DirResSearchParameter) o;

        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(resourceName, parameter.resourceName)
                .append(currentUser, parameter.currentUser)
                .append(type, parameter.type)
                .append(rootDirId, parameter.rootDirId)
                .append(groupIds, parameter.groupIds)
                .append(resourceIds, parameter.resourceIds)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // The hash starts at 1011 and multiplies by 1013 for each appended value; with a super
        // hash of 5 the first step gives 1011*1013+5 = 1024148.
        return new HashCodeBuilder(1011, 1013)
                .appendSuper(super.hashCode())
                .append(resourceName)
                .append(currentUser)
                .append(type)
                .append(rootDirId)
                .append(groupIds)
                .append(resourceIds)
                .toHashCode();
    }
}
