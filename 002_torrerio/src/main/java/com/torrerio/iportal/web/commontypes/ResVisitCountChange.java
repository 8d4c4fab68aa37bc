/*
 * Groups a resource's id and name with its series of visit counts.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class ResVisitCountChange {
    public Integer resourceId;
    public String resourceName;
    public List<VisitCountInfo> visitCountInfos;
}
