package com.torrerio.iportal.security;

import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.ResourceIdentifiedPermissionAuthorizingRealm;
import com.torrerio.services.security.User;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * Shiro realm that authorizes the portal's resources (maps, services, data and the rest) from the
 * portal's own permission tables. It authenticates nobody. The user is the primary principal or,
 * for a key login, the owner of the key; the permissions are those of the user's roles and groups
 * plus the ones on the checked resources.
 */
@Repository("iportalResourceRealm")
public class IportalResourceRealm extends ResourceIdentifiedPermissionAuthorizingRealm {

	@Autowired
	@Qualifier("iportalPermissionDao")
	private PermissionDAO iportalPermissionDao;

	public IportalResourceRealm() {
		setName("iportalResourceRealm");
		setAuthorizationCachingEnabled(false);
	}

	public void setIportalPermissionDao(PermissionDAO iportalPermissionDao) {
		this.iportalPermissionDao = iportalPermissionDao;
	}

	@Override
	public boolean supports(AuthenticationToken token) {
		return false;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		return null;
	}

	@Override
	public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds) {
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		if (principals == null || principals.isEmpty()) {
			return info;
		}
		Manager manager = Manager.getInstance();
		String userName = String.valueOf(principals.getPrimaryPrincipal());
		User user = manager == null ? null : manager.getUser(userName);
		if (user == null) {
			KeyInfo keyInfo = principals.oneByType(KeyInfo.class);
			if (keyInfo != null && manager != null) {
				userName = keyInfo.userName;
				user = manager.getUser(userName);
			}
		}
		if (user == null) {
			return info;
		}
		info.addStringPermissions(iportalPermissionDao.getPermission(user.name, asList(user.userGroups),
				asList(user.roles), resourceIds));
		return info;
	}

	private static Collection<String> asList(String[] values) {
		return values == null ? Collections.<String>emptyList() : Arrays.asList(values);
	}
}
