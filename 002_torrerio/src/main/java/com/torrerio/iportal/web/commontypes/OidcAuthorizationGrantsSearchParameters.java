/*
 * Filters for authorization grant searches by id lists, with one sort field and a reference time.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

public class OidcAuthorizationGrantsSearchParameters {
    public enum OrderByField {
        ID, SID, JWT_ID, CLIENT_ID, SCOPE, USERNAME, CREATETIME, EXPIRATIONTIME
    }

    /**
     * Non-static inner class: creating one needs an enclosing search instance.
     */
    public class OrderBy {
        public OrderByField orderField;
        public SearchParameter.OrderType orderType = SearchParameter.OrderType.ASC;
    }

    public String[] sids;
    public String[] jwtIds;
    public String[] clientIds;
    public String[] scopes;

    public String[] usernames;
    public OrderBy orderBy;
    public Long currentTime;
}
