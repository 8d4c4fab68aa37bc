/*
 * Shiro realm that grants the same fixed set of everyone permissions to any principal and
 * authenticates no one. The static block runs once at class load. It merges the everyone privilege
 * names with the permissions PrivilegePermissionSet derives from them into one read-only
 * collection. doGetAuthorizationInfo hands out that collection on every call.
 */
package com.torrerio.iportal.security;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.stereotype.Repository;

@Repository("unauthenticatedRealm")
public class UnauthenticatedRealm extends AuthorizingRealm {
	
	private static final Collection<String> everyonePermissions;
	
	static {
		Set<String> tempPermissions = Sets.newHashSet();
		tempPermissions.addAll(DefaultRolePrivilegeSet.EVERYONE_PRIVILEGE_SET);
		tempPermissions.addAll(PrivilegePermissionSet.getPermissionSet(DefaultRolePrivilegeSet.EVERYONE_PRIVILEGE_SET));
		everyonePermissions = Collections.unmodifiableCollection(tempPermissions);
	}

	public UnauthenticatedRealm() {
		setName("unauthenticatedRealm");
	}
	
	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		info.addStringPermissions(everyonePermissions);
		return info;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		// Returning null gives no authentication info for any token, so this realm contributes
		// only authorization.
		return null;
	}

}
