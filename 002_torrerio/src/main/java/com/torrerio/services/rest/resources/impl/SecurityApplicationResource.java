/*
 * Serves the security module's REST endpoints: the login page model, form login, account profile,
 * password change and SSO error page, plus locators that hand off to token, OAuth2, tunnel and
 * service-key sub-resources. Login page data comes from the request's referer, the CAS realm and
 * the server's OAuth configs. The profile endpoint builds a `User` whose roles depend on which
 * realm authenticated the current Shiro subject. Lookups, password checks and updates all go
 * through the shared `Manager` singleton held in `securityManager`. The OAuth2 locators resolve a
 * client by login type first and answer 404 when none exists.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.ExtendedOAuthManager;
import com.torrerio.services.security.LdapRealm;
import com.torrerio.services.security.LoginPostParameter;
import com.torrerio.services.security.LoginResult;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.OAuth2Client;
import com.torrerio.services.security.ProfileContent;
import com.torrerio.services.security.SecurityResourceUtils;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.UpdatePasswordUser;
import com.torrerio.services.security.User;
import com.torrerio.services.security.pac4j.DefaultPac4jSecurityProcessorFactory;
import com.torrerio.services.security.pac4j.Pac4jSecurityProcessor;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.Subject;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 为安全模块提供的restful资源，包括登录等<br>
 */
@Path("/")
public class SecurityApplicationResource extends JaxrsResourceBase {
	/**
	 * Singleton manager used for user and role lookups, for the password check and for
	 * `alterUser`.
	 */
	Manager securityManager = Manager.getInstance();
	private static ResourceManager resourceManager = new TypedResourceManager(SecurityResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(SecurityApplicationResource.class, resourceManager);
	/**
	 * Built per resource instance; `getCurrentProfile` uses it only to read roles of a
	 * Keycloak-authenticated subject.
	 */
	private Pac4jSecurityProcessor pac4jProcessor = new DefaultPac4jSecurityProcessorFactory().newInstance();
	
	// 登录页面，根据当前放权模式输出不同模板 {
	/** 
	 * 登录页面，根据当前放权模式输出不同模板 <br>
	 * @param request：当前登录请求 <br> 
	 * @return 根据当前放权模式输出不同模板 <br> 
	 */
	@GET
	@Path("login")
	@Template(name = "login_security.ftl")
	public Map<String, Object> getLoginPage(@Context HttpServletRequest request) {

		if (StringUtils.isBlank(ShiroUtil.getReferer(request))) {
			String referer = request.getHeader("referer");
			String contextPath = request.getContextPath();
			if (StringUtils.isNotBlank(referer) && StringUtils.isNotBlank(contextPath)) {
				// `lastIndexOf` keeps the part from the last occurrence of the context path, so a
				// host or earlier path segment that happens to contain it is cut away.
				int index = StringUtils.lastIndexOf(referer, contextPath);
				if (index != -1) {
					String realReferer = referer.substring(index);
					// `getSession()` creates a session when none exists, so this path can start
					// one for an anonymous visitor.
					HttpSession session = request.getSession();
					session.setAttribute("shiro_request_referer", realReferer);
				}
			}
		}
		Map<String, Object> dataModel = new HashMap<String, Object>();
		// `casRealm` may be null when no CAS realm is configured; the check below then falls to
		// the "false" branch.
		CasRealm casRealm = ShiroUtil.getCasRealm();
		//CAS 放权模式的Login URL拼装
		if (casRealm != null && casRealm.isEnabled() && StringUtils.isNotBlank(casRealm.getLoginURL(request))) {
			dataModel.put("casRealmEnabled", "true");
			// The CAS login URL is UTF-8 URL-encoded before it goes into the template model.
			dataModel.put("casLoginURL", Tool.encodeURLWithUTF8(casRealm.getLoginURL(request)));
		} else {
			dataModel.put("casRealmEnabled", "false");
		}
		//OAuth2.0 放权模式的登录配置
		addOAuthConfigs(dataModel, request);
		// `disableRememberMe` is only put in the model when a server is current; otherwise the
		// template sees no such key.
		Server server = ServerContainer.getCurrent();
		if (server!=null) {
			dataModel.put("disableRememberMe", String.valueOf(server.getConfig().getSecuritySetting().disableRememberMe));
		}
		return dataModel;
	}
	
	/**
	 * Fills two model entries from enabled configs with a non-blank login type, de-duplicated by
	 * upper-cased type with the first config winning. `oAuthStatus` keeps one config per type
	 * regardless of domain. `oAuthConfigs` keeps one per type whose redirect domain matches the
	 * request host. An entry is left out of the model entirely when its list is empty.
	 */
	private static void addOAuthConfigs(Map<String, Object> dataModel, HttpServletRequest request) {
		Server server = ServerContainer.getCurrent();
		if (server==null){
			return;
		}
		List<OAuthConfig> oAuthConfigs = server.getConfig().getOAuthConfigs();
		String serverName = getRequestServerName(request);
		List<OAuthConfig> configs = new ArrayList<OAuthConfig>();
		List<OAuthConfig> oAuthStatuss = new ArrayList<OAuthConfig>();
		List<String> types = new ArrayList<String>();
		List<String> typeStatuss = new ArrayList<String>();
		for (OAuthConfig config : oAuthConfigs) {
			if (config.enabled && !StringUtils.isBlank(config.loginType)) {
				String loginType = config.loginType.toUpperCase();
				if(!typeStatuss.contains(loginType)){
					oAuthStatuss.add(config);
					typeStatuss.add(loginType);
				}
				if (!types.contains(loginType) && config.redirectDomain.toLowerCase().contains(serverName)) {
					configs.add(config);
					types.add(loginType);
				}
			}
		}
		if (!configs.isEmpty()) {
			dataModel.put("oAuthConfigs", configs);
		}
		if(!oAuthStatuss.isEmpty()){
			dataModel.put("oAuthStatus", oAuthStatuss);
		}
	}

	/**
	 * Uses the servlet server name, not the full URL, lower-cased so the comparison with the
	 * lower-cased redirect domain ignores case.
	 */
	private static String getRequestServerName(HttpServletRequest request) {
		String requestURL = request.getServerName();
		return requestURL.toLowerCase();
	}
	// 登录页面，根据当前放权模式输出不同模板 }
	
	// 表单登录方式的登录请求入口{
	/**
	 * 登录操作
	 */
	@POST
	@Path("login")
	@Template(name = "login_security.ftl")
	public LoginResult getLoginFailPage(@Context  HttpServletRequest request, @Context HttpServletResponse response, LoginPostParameter loginParam) {

		// Credential checking, session handling and the failure model are all done by
		// `SecurityResourceUtils.doLogin`; the template renders its `LoginResult`.
		return SecurityResourceUtils.doLogin(request,response, securityManager, loginParam);
	}
	
	/**
	 * 子资源： tokens
	 */
	@Path("tokens")
	public TokenServiceResource getTokenService() {
		// A sub-resource gets no injection: it reaches the token settings through this servlet's config.
		TokenServiceResource tokenServiceResource = new TokenServiceResource();
		tokenServiceResource.setServletConfig(getServletConfig());
		return tokenServiceResource;
	}
	
	/**
	 * 安全注册的规则查询
	 * @return
	 */
	@Path("accountinfocompliancerules")
	@GET
	public Object getAccountInfoRuleSettings(){
		return securityManager.getAccountInfoRuleSettings();
	}
	
	/**
	 * 账户信息管理页的数据源
	 * @param request
	 * @return
	 */
	@Path("profile")
	@GET
	@Template(name = "profile.ftl")
	public ProfileContent getCurrentProfile(@Context HttpServletRequest request) {
		User user = null;
		// 仅当用户来自用户名密码认证且存在于安全管理器中时为 true
		boolean isLocalUser = true;
		// 收集实例名
		ServerConfiguration config = (ServerConfiguration)getServletConfig().
		getServletContext().getAttribute("com.torrerio.server.ServerConfiguration");
		// The configuration is read from a servlet context attribute rather than from
		// `ServerContainer`.
		List<InstanceInfo> allInstanceInfos = config.getAllInstanceInfos();
		
		List<String> instances = new ArrayList<String>(allInstanceInfos.size());
		for (InstanceInfo instanceInfo : allInstanceInfos) {
			instances.add(instanceInfo.name);
		}
		// Only instance names the requesting user may access survive, so `services` lists just
		// those.
		List<String> tempServices = SecurityUtility.filterAccessAllowedServices(instances, request);

		String[] services = tempServices.toArray(new String [tempServices.size()]);
		
		// 收集组件名
		List<ComponentSetting> componentSettings = config.listComponentSettings();
		List<ComponentSettingSet> componentSubsettings = config.listComponentSettingSets();
		List<String> componentNameList = new ArrayList<String>();
		for (ComponentSetting setting : componentSettings) {
			if (setting== null || setting.name == null) {
				continue;
			}
			componentNameList.add(setting.name + "/*");
		}
		for (ComponentSettingSet set : componentSubsettings) {
			if (set == null || set.name == null) {
				continue;
			}
			componentNameList.add(set.name+ "/*");
		}
		
		String[] componentNames = componentNameList.toArray(new String[componentNameList.size()]);
		// A null name means no logged-in user, which yields an anonymous user that is not local.
		String userId = HttpUtil.getCurrentUserName(request);
		if (userId == null) {
			// 匿名用户
			user = User.newAnonymousUser();
			isLocalUser = false;
		} else {
			// 普通模式下从Manager中获取已登录的用户；
			// CAS、LDAP、Keycloak 模式下根据认证信息构造用户及其角色
			boolean isNormalUser = false;
			Subject subject = SecurityUtils.getSubject();
			// Collects the principals contributed by the realm named "usernamepasswordrealm"; a
			// non-empty result means form login authenticated this subject.
			Collection<String> isFromUserNamePasswordRealm = subject.getPrincipals().fromRealm("usernamepasswordrealm");
			if (isFromUserNamePasswordRealm != null && !isFromUserNamePasswordRealm.isEmpty()) {
				// 有realm是"usernamepasswordrealm"realm，说明是普通模式（也可能兼有CAS和LDAP），则这里得到的是用户名
				// 不过如果删除了这个用户，仍然可以登录，应对这种情况，则新建一个用户返回
				isNormalUser = true;
				user = securityManager.getUser(userId);
			}
			if (isNormalUser) {
				if (user == null) {
					user = new User();
					user.name = userId;
					user.roles = new String[0];
					isLocalUser = false;
				}
			} else if (ShiroUtil.isCasRealmEnabled()) {
				user = new User();
				user.name = userId;
				CasRealm casRealm = ShiroUtil.getCasRealm();
				// Roles are asked directly from the CAS realm for the current principals; with no
				// authorization info or no roles, `user.roles` keeps whatever `new User()` sets.
				AuthorizationInfo authorizationInfo = casRealm.doGetAuthorizationInfo(SecurityUtils.getSubject().getPrincipals(), null);
				if (authorizationInfo != null) {
					Collection<String> roleNamesCol = authorizationInfo.getRoles();
					if (roleNamesCol != null) {
						user.roles = roleNamesCol.toArray(new String[roleNamesCol.size()]);
					}
				}
				user.description = "cas user.";
				isLocalUser = false;
			} else if (ShiroUtil.isLdapRealmEnabled()) {
				user = new User();
				user.name = userId;
				LdapRealm ldapRealm = ShiroUtil.getLdapRealm();
				AuthorizationInfo authorizationInfo = null;
				try{
					// A `NamingException` is only logged at debug level, so an LDAP failure yields
					// a profile without LDAP roles instead of an error.
					authorizationInfo = ldapRealm.doQueryForAuthorizationInfo(
							SecurityUtils.getSubject().getPrincipals(), null, ldapRealm.getContextFactory());
				} catch (NamingException e) {
					logger.debug(e.getMessage(), e);
				}
				if (authorizationInfo != null) {
					Collection<String> roleNamesCol = authorizationInfo.getRoles();
					if (roleNamesCol != null) {
						user.roles = roleNamesCol.toArray(new String[roleNamesCol.size()]);
					}
				}
				user.description = "ldap user.";
				isLocalUser = false;
			} 
			
			// Runs after the branches above and replaces whatever user they built, even a
			// form-login user, whenever "keycloakRealm" is among the subject's realm names.
			if (subject.getPrincipals() != null && subject.getPrincipals().getRealmNames().contains("keycloakRealm")){
				user = new User();
				user.name = userId;
				user.roles = pac4jProcessor.getRolesFromPac4jPrincipal();
				user.description = "Keycloak user.";
				isLocalUser = false;
			}
		}
		//判断该用户是否有服务发布功能的资源权限
		if (user != null && user.roles != null) {
			for (String roleName : user.roles) {
				if (hasPublishPermission(roleName)) {
					componentNameList.add(0, "Service Publishing");
					componentNames = componentNameList.toArray(new String[componentNameList.size()]);
					break;
				}
			}
		}
		// `isLocalUser` stays true only for a form-login user found in the manager.
		return new ProfileContent(user, services, componentNames, isLocalUser);
	}

	/**
	 * 判断某个角色是否有服务发布功能的权限 <br>
	 * @param roleName：用户角色 <br>
	 * @return 有发布权限时返回 true <br>
	 */
	private boolean hasPublishPermission(String roleName) {
		// Null role or null permissions both count as no permission; the role is looked up again
		// for each check.
		if (securityManager.getRole(roleName) == null) {
			return false;
		}
		if (securityManager.getRole(roleName).permissions == null) {
			return false;
		}
		if (securityManager.getRole(roleName).permissions.publishEnabled) {
			return true;
		}
		return false;
	}
	
	/**
	 * PUT  修改密码 <br>
	 * @param request <br> 
	 * @param userprofile <br> 
	 * @return 修改密码结果 <br> 
	 */
	@Path("profile")
	@PUT
	@Template(name = "profile.ftl")
	public MethodResult updateCurrentProfile(@Context HttpServletRequest request,
			UpdatePasswordUser userprofile) {
		// The request language is passed to `checkPassword` for its messages.
		String requestLanguage = HttpUtil.getExpectedLanguage(request);
		MethodResult methodResult = new MethodResult();
		try {
			// The old password is verified by authenticating the name with it. A null result
			// answers 401 "user does not exist", and an `AuthenticationException` answers 401 with
			// the exception's message.
			if (SecurityResourceUtils.authenticateToken(new UsernamePasswordToken(userprofile.name, userprofile.oldPassword)) == null){
				//用户不存在
				HttpError httpError = new HttpError(401, resourceManager.getMessage(SecurityResource.SECURITYRESOURCE_USER_NOTEXIST));
				methodResult.setSucceed(false);
				methodResult.setError(httpError);
				return methodResult;
			}
		} catch (AuthenticationException e){
			//原始密码错误
			logger.debug(e.getMessage(), e);
			HttpError httpError = new HttpError(401, e.getMessage());
			methodResult.setSucceed(false);
			methodResult.setError(httpError);
			return methodResult;
		}
		// A new password too close to the old one is refused with 400 and nothing is stored.
		if(isPasswordSimilar(userprofile.password,userprofile.oldPassword)){
			HttpError httpError = new HttpError(400, resourceManager.getMessage(SecurityResource.SECURITYRESOURCE_NEWPASSWORD_CHANGE));
			methodResult.setSucceed(false);
			methodResult.setError(httpError);
		}else{
			// The password is set on a copy, and that copy is what `alterUser` receives. Because
			// `checkPassword` runs first, any exception it raises stops the change before
			// `alterUser`.
			User user = securityManager.getUser(userprofile.name);
			user = user.copy();
			user.password = userprofile.password;
			securityManager.checkPassword(user.name,user.password,requestLanguage);
			securityManager.alterUser(user.name, user);
			methodResult.setSucceed(true);
		}
		return methodResult;
	}

	/**
	 * Similar means one password contains the other, or both have the same length and differ in
	 * exactly one position. Either empty, or lengths differing by more than one, means not
	 * similar. Examples: "abcd"/"abxd" gives true; "abcd"/"abxy" gives false; "abcd"/"abxcd" gives
	 * false.
	 */
	private boolean isPasswordSimilar(String newPwd, String oldPwd) {
		if(StringUtils.isEmpty(newPwd)||StringUtils.isEmpty(oldPwd)){
			return false;
		}
		
		if(Math.abs(newPwd.length() - oldPwd.length())>1){
			return false;
		}
		if(newPwd.contains(oldPwd)|| oldPwd.contains(newPwd)){
			return true;
		}
		
		int index  = StringUtils.indexOfDifference(oldPwd,newPwd);
		if (index>-1){
			if(index>=oldPwd.length() || index>=newPwd.length()){
				return true;
			}
			// Skips the first differing character in both strings and compares what follows. For
			// "abcd"/"abxd" the index is 2 and both tails are "d", so the result is similar.
			String sub1 = StringUtils.substring(oldPwd, index+1, oldPwd.length());
			String sub2 = StringUtils.substring(newPwd, index+1, newPwd.length());
			if(StringUtils.indexOfDifference(sub1,sub2)>-1){
				return false;
			}
		}
		return true;
	}

	/**
	 * SSO认证失败页面，返回对应的注销地址
	 * @param request
	 */
	@GET
	@Path("error")
	@Template(name = "authorizeFail.ftl")
	public String showSSOError(@Context HttpServletRequest request) {
		// <context-path>/security/error ---> <context-path>/security/logout
		String requestURL = request.getRequestURL().toString();
		// Drops the five characters of the trailing "error" and appends "logout" to build the
		// logout address shown on the failure page.
		return requestURL.substring(0, requestURL.length() - 5) + "logout";
	}

	@Path("/oauth2error")
	public OAuthLoginErrorResource showOAuth2Error(){
		return new OAuthLoginErrorResource();
	}

	@Path("login/{loginType}")
	public OAuthLoginResource oAuthLogin(@PathParam("loginType") String loginType){
		// An unknown login type ends the request with 404 before any OAuth sub-resource is built.
		OAuth2Client client = ExtendedOAuthManager.getInstance().getOAuth2Client(loginType);
		if(client==null){
			HttpException exception = new HttpException();
			exception.setErrorStatus(Status.CLIENT_ERROR_NOT_FOUND);
			throw exception;
		}
		return new OAuthLoginResource(client);
	}

	@Path("login/{loginType}/callback")
	public OAuthLoginCallbackResource loginCallBack(@PathParam("loginType")String loginType){
		OAuth2Client client = ExtendedOAuthManager.getInstance().getOAuth2Client(loginType);
		// A blank login type also gives 404, even if a client was found for it.
		if(client==null || StringUtils.isBlank(loginType)){
			HttpException exception = new HttpException();
			exception.setErrorStatus(Status.CLIENT_ERROR_NOT_FOUND);
			throw exception;
		}else {
			return new OAuthLoginCallbackResource(client, loginType);
		}
	}
	
	/**
	 * 用户第一次使用第三方账号登陆的资源处理类 
	 * 
	 * @param loginType
	 * @return
	 */
	@Path("login/{loginType}/first")
	public OAuthFirstTimeLoginResource first(@PathParam("loginType") String loginType){
		OAuth2Client client = ExtendedOAuthManager.getInstance().getOAuth2Client(loginType);
		// Same 404 rule as the callback locator, so a first-time-login page exists only for a
		// known, non-blank type.
		if(client==null || StringUtils.isBlank(loginType)){
			HttpException exception = new HttpException();
			exception.setErrorStatus(Status.CLIENT_ERROR_NOT_FOUND);
			throw exception;
		}else {
			return new OAuthFirstTimeLoginResource(client,loginType);
		}
	}	
	
	/**
	 * 用户不是第一次使用第三方账号登陆的资源处理类 
	 * 
	 * @return
	 */
	@Path("login/notfirst")
	public OAuthNotFirstTimeLoginResource notFirst(){
		// This path carries no login type, so no client lookup or 404 check precedes the
		// sub-resource.
		return new OAuthNotFirstTimeLoginResource();	
	}
	
	/**
	 * 用户在使用第三方账号第一次绑定用户名
	 * 
	 * @return
	 */
	@Path("login/bind")
	public BindOAuth2UserResource bindUser(){
		return new BindOAuth2UserResource();	
	}
	
	/**
	 * 对于通过OAuth2协议登陆系统的第三方应用，需要允许其获取用户登陆信息
	 * 
	 * @return
	 */
	@Path("/oauth2")
	public OAuth2Resource getOAuthResource(){
		return new OAuth2Resource();
	}
	
	@Path("/tunnel")
	public TunnelResource getTunnelResource() {
		return new TunnelResource();
	}

	@Path("svckeys/{keyId}")
	public WorkKeyResource getWorkKey(@PathParam("keyId")String keyId) {
		return new WorkKeyResource(keyId);
	}
}
