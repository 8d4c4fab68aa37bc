package com.torrerio.iportal.security;

import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.dao.KeyDao;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.ExpiredCredentialsException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Shiro realm that logs in a KeyToken when the key is stored and not expired. The principals are
 * the key string and its KeyInfo, which names the user the key belongs to. The key itself brings
 * no permissions of its own.
 */
@Repository("keyRealm")
public class KeyRealm extends AuthorizingRealm {

	@Autowired
	private KeyDao keyDao;

	public KeyRealm() {
		setName("keyRealm");
		setAuthenticationTokenClass(KeyToken.class);
		setAuthorizationCachingEnabled(false);
	}

	public void setKeyDao(KeyDao keyDao) {
		this.keyDao = keyDao;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		Key key = ((KeyToken) token).key;
		KeyInfo keyInfo = key.value == null ? null : keyDao.selectKeyInfoByKey(key.value);
		if (keyInfo == null) {
			throw new UnknownAccountException("no such key");
		}
		// The same rule as the proxy's key check: 0 or null never expires.
		if (keyInfo.expiration != null && keyInfo.expiration != 0L && System.currentTimeMillis() > keyInfo.expiration) {
			throw new ExpiredCredentialsException("key expired");
		}
		SimplePrincipalCollection principals = new SimplePrincipalCollection(key.value, getName());
		principals.add(keyInfo, getName());
		return new SimpleAuthenticationInfo(principals, key);
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		return new SimpleAuthorizationInfo();
	}
}
