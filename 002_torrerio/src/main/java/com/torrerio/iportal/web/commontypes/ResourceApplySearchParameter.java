/*
 * Filters a paged search over resource applications by applicants, reviewers, resource types,
 * owners, resource ids and statuses. It also carries a sort key and the requesting user.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.List;

public class ResourceApplySearchParameter extends SearchParameter {
    private static final long serialVersionUID = 4513078939253843978L;

    public String[] applicants;
    public String[] checkUsers;
    /**
     * Starts as an empty list rather than null, so callers can add types at once; the other
     * filters start null.
     */
    public List<ResourceEntity.ResourceType> resourceTypes = new ArrayList<ResourceEntity.ResourceType>();
    public String[] resourceOwners;
    public Integer[] resourceIds;
    public ResourceApplyInfo.ApplyStatus[] applyStatuses;


    public User currentUser;
    public ApplyOrderBy orderBy;

    public enum ApplyOrderBy {
        APPLICANT,
        CHECKUSER,
        APPLYSTATUS,
        APPLYTIME,
        UPDATETIME
    }
}
