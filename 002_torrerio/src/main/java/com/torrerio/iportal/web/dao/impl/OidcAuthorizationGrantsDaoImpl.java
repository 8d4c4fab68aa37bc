/*
 * Reads, inserts and retires OIDC authorization grants through MyBatis statements in the
 * OidcAuthorizationGrants namespace, filling in a default search parameter and the current time
 * before reading.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.oidc.commontypes.OIDCAuthorizationGrant;
import com.torrerio.iportal.web.commontypes.OidcAuthorizationGrantsSearchParameters;
import com.torrerio.iportal.web.dao.OidcAuthorizationGrantsDao;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("oidcAuthorizationGrantsDao")
public class OidcAuthorizationGrantsDaoImpl implements OidcAuthorizationGrantsDao {
    @Autowired
    public SqlSession session;

    @Override
    public List<OIDCAuthorizationGrant> selectOidcAuthorizationGrants(OidcAuthorizationGrantsSearchParameters searchParameters) {
        // A null parameter is replaced by a new one, and a missing or non-positive currentTime is
        // set to now; when the caller passed an object, that object is changed.
        if (searchParameters == null) {
            searchParameters = new OidcAuthorizationGrantsSearchParameters();
        }
        if (searchParameters.currentTime == null || searchParameters.currentTime <= 0L) {
            searchParameters.currentTime = System.currentTimeMillis();
        }
        return session.selectList("OidcAuthorizationGrants.selectOidcAuthorizationGrants", searchParameters);
    }

    @Override
    public boolean insertOidcAuthorizationGrants(List<OIDCAuthorizationGrant> grants) {
        // True only when the inserted row count equals the list size, e.g. 3 grants with 2 rows
        // gives false.
        return session.insert("OidcAuthorizationGrants.insertOidcAuthorizationGrants", grants) == grants.size();
    }

    @Override
    public boolean inactiveOidcAuthorizationGrants(OidcAuthorizationGrantsSearchParameters searchParameters) {
        // Runs a delete statement and ignores its row count, so the result is true even when
        // nothing matched.
        session.delete("OidcAuthorizationGrants.inactiveOidcAuthorizationGrants", searchParameters);
        return true;
    }

}
