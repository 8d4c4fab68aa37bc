/*
 * Extends the CAS realm so that a user logging in through CAS for the first time is added to the
 * local user store. The new user's roles are picked from CAS rules, and the user is marked
 * NOPASSWORD. Authentication and authorization then route on that marker: NOPASSWORD users are
 * attributed to backRealm by name and authorized by it, while others stay with the CAS realm. The
 * CAS service value and the login URL's service parameter both get after_auth=PostMessage
 * appended. backRealm must be set before any NOPASSWORD user logs in.
 */
package com.torrerio.iportal.security;

import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.listener.CasSSOHttpSessionListener;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.CasRule;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UsernamePasswordRealm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;

public class IportalCasRealm extends CasRealm {

	/**
	 * Serializes the check-then-add of local users, so that two concurrent first logins of one
	 * name through this realm cannot both add that user.
	 */
	private Object userCreationLock=new Object();
	/**
	 * Used for NOPASSWORD users in both authentication and authorization; it stays null until
	 * setBackRealm is called.
	 */
	private UsernamePasswordRealm backRealm;

	/**
	 * Both the login URL rewriting and getCasService read these, and getLoginURL uses
	 * SERVICE_PARAM to split the URL.
	 */
	private static  String SERVICE_PARAM = "?service=";
	private static  String AFTER_AUTH_PARAM = "?after_auth=PostMessage";

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		AuthenticationInfo authenticationInfo = super.doGetAuthenticationInfo(token);
		if(authenticationInfo==null){
			return null;
		}
		boolean useCas = true;
		String userName = authenticationInfo.getPrincipals().getPrimaryPrincipal().toString();
		if(StringUtils.isNotEmpty(userName)){
			// Maps the token's credentials string to the current Shiro session in
			// CasSSOHttpSessionListener, but only when the name is non-empty.
			CasSSOHttpSessionListener.putSession(token.getCredentials().toString(), SecurityUtils.getSubject().getSession());
		}
		synchronized (userCreationLock) {
			// An unknown name defaults to the backRealm route, because the user created here is
			// marked NOPASSWORD.
			if (Manager.getInstance().getUser(userName) == null) {
				useCas = false;

				IportalSecurityComponent iportalSecurityComponent = (IportalSecurityComponent) IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory().getBean(
						"iportalSecurityComponent");
				// A name already registered as a nickname gets no local user and is returned
				// unchanged through CAS.
				if (iportalSecurityComponent.isNicknameRegistered(userName)){
					useCas = true;
					return  authenticationInfo;
				}
				else {
					User newUser = new User();
					newUser.name = userName;
					// The stored password and description are fixed strings from the two helpers
					// below, not values from CAS.
					newUser.password = buildLoginURL();
					newUser.description = parseAttributeRules();
					// Assumes the second principal is a HashMap of CAS attributes, looked up by
					// getAttributeName(). A missing value leaves valueStr null, so no rule
					// contributes roles.
					Object organization = ((HashMap) authenticationInfo.getPrincipals().asList().get(1)).get(getAttributeName());

					String valueStr = null;
					if(organization != null){
						valueStr = organization.toString();
					}
					List<CasRule> casRules = Manager.getInstance().getCasRules();
					List<String> roles = new ArrayList<String>();
					if(StringUtils.isNotBlank(valueStr)){
						for (CasRule casRule : casRules) {
							// Substring match: each rule whose attributeValue occurs anywhere in
							// the value adds all its roles, and duplicates from several rules are
							// kept. For example, a value of dept-gis-east with rules for gis
							// giving ADMIN and east giving PORTAL_VIEWER yields ADMIN and
							// PORTAL_VIEWER.
							if(valueStr.contains(casRule.attributeValue)){
								roles.addAll(casRule.roles);
							}
						}
					}
					List<String> roleList = new ArrayList<String>();
					if(CollectionUtils.isNotEmpty(roles)){
						for (String role : roles) {
							// SYSTEM and PORTAL_USER coming from rules are dropped; PORTAL_USER is
							// re-added below only when no other base role is present.
							if(!StringUtils.equals(role, "SYSTEM") && !StringUtils.equals(role, "PORTAL_USER")){
								roleList.add(role);
							}
						}
					}
					
					// Rule roles of [SYSTEM] end as [PORTAL_USER, NOPASSWORD], while [ADMIN] ends
					// as [ADMIN, NOPASSWORD].
					if(!roleList.contains("PORTAL_VIEWER") && !roleList.contains("ADMIN")){
						roleList.add("PORTAL_USER");
					}
					
					// NOPASSWORD is the marker that the existing-user branch and
					// doGetAuthorizationInfo check to choose backRealm.
					roleList.add("NOPASSWORD");
					newUser.roles = roleList.toArray(new String[roleList.size()]);
					Manager.getInstance().addUser(newUser);
				}
			}else{
				User user = Manager.getInstance().getUser(userName);
				// An existing user goes to backRealm only when it carries NOPASSWORD and its
				// stored name equals the CAS name exactly.
				if(Arrays.asList(user.roles).contains("NOPASSWORD") && userName.equals(user.name)){
					useCas = false;
				}else{
					useCas = true;
				}
			}
		}
		if (useCas)
			return authenticationInfo;
		else
			return new SimpleAuthenticationInfo(authenticationInfo.getPrincipals().asList(), authenticationInfo.getCredentials(), backRealm.getName());
	}

	@Override
	public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds) {
		// Picks the realm from the stored user: users carrying NOPASSWORD are authorized by
		// backRealm.
		String userName = principals.getPrimaryPrincipal().toString();
		User user = Manager.getInstance().getUser(userName);
		boolean useCas = user == null || !(Arrays.asList(user.roles).contains("NOPASSWORD") && userName.equals(user.name));
		if (useCas)
			return super.doGetAuthorizationInfo(principals, resourceIds);
		else
			return backRealm.doGetAuthorizationInfo(principals, resourceIds);
	}

	public void setBackRealm(UsernamePasswordRealm backRealm) {
		this.backRealm = backRealm;
	}

	private static String buildLoginURL() {
		return "casUser_pwd";
	}

	private static String parseAttributeRules(){
		return "cas user";
	}

	@Override
	public String getLoginURL(ServletRequest req) {
		// A URL of the form prefix?service=S becomes prefix?service= followed by the encoded form
		// of decode(S) plus ?after_auth=PostMessage. Only the first ?service= splits the URL, and
		// a URL without it is returned unchanged.
		String url = super.getLoginURL(req);
		if (StringUtils.isNotBlank(url) && url.contains(SERVICE_PARAM)) {
			String prefix = url.substring(0, url.indexOf(SERVICE_PARAM));
			String serviceUrl = url.substring(url.indexOf(SERVICE_PARAM) + SERVICE_PARAM.length());
			try {
				serviceUrl = URLDecoder.decode(serviceUrl, StandardCharsets.UTF_8.name()) + AFTER_AUTH_PARAM;
			} catch (UnsupportedEncodingException e) {
				serviceUrl += AFTER_AUTH_PARAM;
			}
			try {
				serviceUrl = URLEncoder.encode(serviceUrl, StandardCharsets.UTF_8.name());
			} catch (UnsupportedEncodingException e) {

			}
			url = prefix + SERVICE_PARAM + serviceUrl;
		}
		return url;
	}


	@Override
	public String getCasService() {
		// The suffix is appended to the service value as is, without encoding.
		return super.getCasService() + AFTER_AUTH_PARAM;
	}

}
