/*
 * Request for tree children: a node id plus search criteria.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

public class TreeResourceParameter {
    public String id;
    public SearchParameter searchParameter;
}
