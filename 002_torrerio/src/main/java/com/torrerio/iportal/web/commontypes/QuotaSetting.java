/*
 * Pairs an array of user names with a list of resource quotas.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.server.commontypes.ResourceQuota;

import java.util.List;

public class QuotaSetting {
    public String[] userNames;
    public List<ResourceQuota> resourceQuotas;
}
