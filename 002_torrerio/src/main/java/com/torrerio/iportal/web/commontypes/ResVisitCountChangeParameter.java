/*
 * Adds resource type and resource id filters to a visit-count change query.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class ResVisitCountChangeParameter extends ChangeParameter{
    public ResourceEntity.ResourceType resourceType;
    public List<Integer> resourceIds;
}
