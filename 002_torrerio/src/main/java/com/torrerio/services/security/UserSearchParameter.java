/*
 * User search parameters that add a sort choice of username or nickname; orderBy is null until
 * assigned.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.SearchParameter;

public class UserSearchParameter extends SearchParameter {

    private static final long serialVersionUID = 201612301L;

    public UserOrderBy orderBy;

    public enum UserOrderBy {
        USERNAME, NICKNAME
    }
}
