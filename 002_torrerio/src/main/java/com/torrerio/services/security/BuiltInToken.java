package com.torrerio.services.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;

/**
 * Sign-in of a user the server itself vouches for (no password): the given roles and permissions,
 * extra principals, and whether the stored roles/permissions of the user are looked up as well and
 * whether the sign-in is saved in the session.
 */
public class BuiltInToken extends UsernamePasswordToken {
    private static final long serialVersionUID = 1L;

    private final Set<String> roles = new LinkedHashSet<String>();
    private final Set<String> permissions = new LinkedHashSet<String>();
    private final List<Object[]> extraPrincipals = new ArrayList<Object[]>();
    private boolean lookupRole;
    private boolean lookupPermission;
    private boolean save;

    public BuiltInToken(String username) {
        super(username, new char[0]);
    }

    public BuiltInToken(String username, String role, String permission) {
        this(username, new String[] {role}, new String[] {permission});
    }

    public BuiltInToken(String username, String[] roles, String[] permissions) {
        this(username);
        if (roles != null) {
            this.roles.addAll(Arrays.asList(roles));
        }
        if (permissions != null) {
            this.permissions.addAll(Arrays.asList(permissions));
        }
    }

    public BuiltInToken lookupRole(boolean value) {
        this.lookupRole = value;
        return this;
    }

    public BuiltInToken lookupPermission(boolean value) {
        this.lookupPermission = value;
        return this;
    }

    public BuiltInToken save(boolean value) {
        this.save = value;
        return this;
    }

    public BuiltInToken permission(String permission) {
        this.permissions.add(permission);
        return this;
    }

    public BuiltInToken role(String role) {
        this.roles.add(role);
        return this;
    }

    public BuiltInToken principal(Object principal, String realmName) {
        if (principal != null) {
            extraPrincipals.add(new Object[] {principal, realmName});
        }
        return this;
    }

    public Set<String> getRoles() {
        return Collections.unmodifiableSet(roles);
    }

    public Set<String> getPermissions() {
        return Collections.unmodifiableSet(permissions);
    }

    public boolean isLookupRole() {
        return lookupRole;
    }

    public boolean isLookupPermission() {
        return lookupPermission;
    }

    public boolean isSave() {
        return save;
    }

    /**
     * The principals of this sign-in: the user name under the given realm name, then the extra
     * principals under theirs.
     */
    public PrincipalCollection toPrincipals(String realmName) {
        BuiltInSimplePrincipalCollection result = new BuiltInSimplePrincipalCollection();
        result.add(getUsername(), realmName);
        for (Object[] x : extraPrincipals) {
            result.add(x[0], (String) x[1]);
        }
        return result;
    }

    /**
     * Principals of a built-in sign-in; realms that keep their own users skip them.
     */
    public static class BuiltInSimplePrincipalCollection extends SimplePrincipalCollection {
        private static final long serialVersionUID = 1L;
    }
}
