/*
 * User search filter by one name, several names or department ids. The search scope defaults to
 * ALL when it is not set.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

@SuppressWarnings("serial")
public class UserSearchParameter {
    public String name;
    public String [] names;
    public List<Integer> departmentIds;
    public UserSearchScope searchScope = UserSearchScope.ALL;
    public enum UserSearchScope {
        ALL,
        INDEPARTMENT,
        OUTDEPARTMENT;
    }
}
