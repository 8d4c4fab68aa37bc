/*
 * Reads, bulk-inserts and deactivates OIDC authorization grants. The same search-parameter type
 * drives both the select and inactiveOidcAuthorizationGrants.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.oidc.commontypes.OIDCAuthorizationGrant;
import com.torrerio.iportal.web.commontypes.OidcAuthorizationGrantsSearchParameters;

import java.util.List;

public interface OidcAuthorizationGrantsDao {
     List<OIDCAuthorizationGrant> selectOidcAuthorizationGrants(OidcAuthorizationGrantsSearchParameters OidcAuthorizationGrantsSearchParameters);
     boolean insertOidcAuthorizationGrants(List<OIDCAuthorizationGrant> oidcAuthorizationGrantList);
     boolean inactiveOidcAuthorizationGrants(OidcAuthorizationGrantsSearchParameters oidcAuthorizationGrantsSearchParameters);
}
