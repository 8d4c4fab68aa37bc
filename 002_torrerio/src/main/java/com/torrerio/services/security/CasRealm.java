/*
 * Authenticates and authorizes through CAS, with its settings kept in an ini file that is reread
 * whenever the file's modification time changes. refreshConfig runs from most getters and from
 * both doGet methods, and it rebuilds the flags, the attribute-to-role rule map, the server
 * prefix, the service, the protocol, the ticket validator and the login URL. Authentication and
 * authorization go ahead only while both this realm's enabled flag and Manager's security flag are
 * set. Authorization starts from the base CAS realm's info, then adds roles mapped from the CAS
 * attribute map, then adds permissions from every PermissionDAO, scoped by resource ids taken from
 * a ResourceIdentifiedPrincipalCollection. Permission change events clear the whole authorization
 * cache.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;
import org.jasig.cas.client.validation.Cas30ServiceTicketValidator;
import org.jasig.cas.client.validation.Saml11TicketValidator;
import org.jasig.cas.client.validation.TicketValidator;
import org.slf4j.cal10n.LocLogger;

public class CasRealm extends org.apache.shiro.cas.CasRealm {

	private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
	private static LocLogger logger = LogUtil.getLocLogger(CasRealm.class, resourceManager);

	/**
	 * Starts false, so the realm neither authenticates nor authorizes until a setter or the ini
	 * key casRealm.enabled=true turns it on.
	 */
	private boolean enabled = false;
	/**
	 * Overwritten from Manager on each ini reload; it is never set anywhere else.
	 */
	private boolean securityEnabled = true;// 取Manager的配置

	private String loginURL = null;
	private String casLoginLogoutPrefix = null;
	static final String REALM_NAME = "casRealm";
	private TicketValidator ticketValidator;

	private String attributeRule;
	private String attributeName = null;
	/**
	 * Keyed by "attribute:value", for example "dept:dev", with the roles granted for that pair as
	 * the value. The map is replaced whole, never changed in place, so readers see either the old
	 * map or the new one.
	 */
	private volatile Map<String, List<String>> attributeRuleMap = new HashMap<String, List<String>>();
	private File iniFile;
	private Ini ini;
	/**
	 * Guards the reload in refreshConfig, so that only one thread rereads the file and reassigns
	 * the settings at a time.
	 */
	private Object lock = new Object();
	/**
	 * Timestamp of the file as last read by loadIni; refreshConfig compares it against the file's
	 * current time.
	 */
	private long iniLastModified;

	private boolean reserveSystemAccount = true;
	private SecurityInfoDAO securityInfoDAO;

	/**
	 * Clock tolerance in milliseconds for the SAML 1.1 validator; 180000 ms is 3 minutes.
	 */
	private long tolerance = 180000;
	public static final String CAS_PROTOCOL_SAML = "SAML";
	public static final String CAS_PROTOCOL_CAS30 = "CAS30";

	protected PermissionDAOs permissionDAO;

	public CasRealm() {
		setPermissionResolver(new DenySupportedWildcardPermissionResolver());
	}

	/**
	 * Both events clear the entire cache instead of evicting only the named users, groups, roles
	 * or resources. The next check then rebuilds its info through doGetAuthorizationInfo.
	 */
	private PermissionDAO.PermissionModifiedListener permissionListener = new PermissionDAO.PermissionModifiedListener() {

		@Override
		public void permissionModified(String[] users, String[] groups, String[] roles) {
			Cache authorizationCache = getAuthorizationCache();
			if (authorizationCache != null) {
				authorizationCache.clear();
			}
		}

		@Override
		public void permissionModified(String[] resourceIds) {
			Cache authorizationCache = getAuthorizationCache();
			if (authorizationCache != null) {
				authorizationCache.clear();
			}
		}

	};

	/**
	 * Registers the cache-clearing listener on the given DAOs; a null value fails on the
	 * registration call.
	 */
	public void setPermissionDAOs(PermissionDAOs value) {
		this.permissionDAO = value;
		this.permissionDAO.addPermissionModiedLIstener(this.permissionListener);
	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	public boolean isEnabled() {
		refreshConfig();
		return this.enabled;
	}

	public void setReserveSystemAccount(boolean isReserveSystemAccoun) {
		this.reserveSystemAccount = isReserveSystemAccoun;
	}

	public boolean isReserveSystemAccount() {
		refreshConfig();
		return this.reserveSystemAccount;
	}

	public void setCasLoginLogoutPrefix(String loginLogoutPrefix) {
		this.casLoginLogoutPrefix = loginLogoutPrefix;
		buildLoginURL();
	}

	public String getCasLoginLogoutPrefix() {
		return this.casLoginLogoutPrefix;
	}

	@Override
	public void setCasServerUrlPrefix(String casServerUrlPrefix) {
		super.setCasServerUrlPrefix(casServerUrlPrefix);
		buildLoginURL();
	}

	@Override
	public void setCasService(String casService) {
		super.setCasService(casService);
		buildLoginURL();
	}

	public long getTolerance() {
		refreshConfig();
		return tolerance;
	}

	public void setTolerance(long tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * Prefers the login/logout prefix over the server URL prefix. For example, prefix "/cas" and
	 * service "svc" give "/cas/login?service=svc", and a prefix already ending in "/" gets no
	 * second slash. If either value is blank, loginURL keeps its previous value.
	 */
	private void buildLoginURL() {
		String prefix = getCasLoginLogoutPrefix();
		if (StringUtils.isBlank(prefix)) {
			prefix = super.getCasServerUrlPrefix();
		}

		String service = super.getCasService();

		if (StringUtils.isNotBlank(prefix) && StringUtils.isNotBlank(service)) {
			StringBuilder sb = new StringBuilder();
			sb.append(prefix.trim());
			if (!(prefix.trim()).endsWith("/")) {
				sb.append("/");
			}
			sb.append("login?service=");
			sb.append(service.trim());
			this.loginURL = sb.toString();
		}
	}

	/**
	 * The request is ignored; every caller gets the same URL.
	 */
	public String getLoginURL(ServletRequest request) {
		return this.loginURL;
	}

	public void setLoginURL(String loginUrl) {
		this.loginURL = loginUrl;
	}

	/**
	 * Must run before any method that calls refreshConfig, because refreshConfig reads iniFile.
	 * loadIni records the file's timestamp here, so refreshConfig does not reapply this first load
	 * to the fields until the file changes. Until then the fields keep their setter values.
	 */
	public void setIniFilePath(String value) {
		this.iniFile = ShiroUtil.getShiroIniFile(value);
		this.ini = loadIni();
	}

	/**
	 * Only the first rule is kept: "dept={a},role={b}" splits on "}," into "dept={a" and
	 * "role={b}", and the lost "}" is added back to give "dept={a}". A blank value leaves
	 * attributeRule as it was, and that rule is parsed again.
	 */
	public void setAttributeRuleMapping(String value) {
		if (StringUtils.isNotBlank(value)) {
			String[] tempSs = StringUtils.splitByWholeSeparator(value.trim(), "},");
			if (!(tempSs[0].endsWith("}"))) {
				this.attributeRule = tempSs[0] + "}";
			} else {
				this.attributeRule = tempSs[0];
			}
		}
		parseAttributeRules();

	}

	/**
	 * "dept={a}" splits on "={" into "dept" and "a}"; "dept" becomes attributeName and "a" goes to
	 * CasConfigUtils. With no "={" present, only attributeName changes and the previous map stays.
	 * A null rule makes the split return null, so nothing changes.
	 */
	private void parseAttributeRules() {
		String[] ss = StringUtils.splitByWholeSeparator(this.attributeRule, "={");
		if (ss == null) {
			return;
		}
		this.attributeName = ss[0];

		if (ss.length > 1) {
			ss[1] = StringUtils.remove(ss[1], '}');
			this.attributeRuleMap = CasConfigUtils.parseAttributeRuleMap(this.attributeName, ss[1]);
		}
	}

	public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds) {

		// 不是本Realm认证的主体，不做鉴权。
		{
			// Matches when this realm's name contains any enrolled realm name, ignoring case, so a
			// subject authenticated only by other realms gets null from here.
			Set<String> realmsEnrolled = principals.getRealmNames();
			boolean rightRealm = false;

			String su = this.getName();
			for (String rn : realmsEnrolled) {
				if (StringUtils.containsIgnoreCase(su, rn)) {
					rightRealm = true;
					break;
				}
			}

			if (!rightRealm) {
				// 无权鉴权的主体。
				return null;
			}
		}

		refreshConfig();
		List<Object> principalList = principals.asList();

		// The second principal has to be a Map of CAS attributes. Without one, for example when
		// the subject has a single principal, no info is produced.
		if (this.enabled && this.securityEnabled && (principalList.size() >= 2 && principalList.get(1) instanceof Map<?, ?>)) {

			SimpleAuthorizationInfo authInfo = (SimpleAuthorizationInfo) super
					.doGetAuthorizationInfo(new SimplePrincipalCollection(principals));

			Collection<Object> casPrincipals = principals.fromRealm(REALM_NAME);
			Object[] casPrincipalsArray = casPrincipals.toArray(new Object[casPrincipals.size()]);

			final Set<String> roleSet = new HashSet<String>();
			final Map<String, List<String>> ruleMap = getAttributeRuleMap();
			// Reads the attribute map from the principals recorded under REALM_NAME, and uses an
			// empty map when the second one is not a Map.
			Map<String, Object> map = (casPrincipalsArray[1] instanceof Map<?, ?> ? (Map<String, Object>) casPrincipalsArray[1]
					: Collections.<String, Object> emptyMap());

			IterableUtil.iterate(map.entrySet(), new IterableUtil.Visitor<Map.Entry<String, Object>>() {
				@Override
				public boolean visit(Map.Entry<String, Object> element) {
					Object value = element.getValue();

					// A list-valued attribute is looked up once per element: dept=[dev,qa] looks
					// up both "dept:dev" and "dept:qa". Any other value is looked up through its
					// toString.
					if (value instanceof List) {
						List<String> values = (List<String>) value;

						for (String s : values) {
							List<String> roles = ruleMap.get(element.getKey() + ":" + s);
							if (roles != null) {
								roleSet.addAll(roles);
							}
						}
					} else {
						List<String> roles = ruleMap.get(element.getKey() + ":" + element.getValue().toString());
						if (roles != null) {
							roleSet.addAll(roles);
						}
					}
					return false;
				}
			});

			Set<String> roles = authInfo.getRoles();
			if (roles == null) {
				roles = new LinkedHashSet<String>();
			}

			roles.addAll(roleSet);
			// EVERYONE is always granted. USER is added unless the primary principal's string form
			// is "GUEST" or a mapped rule already granted UNAUTHORIZED. A null primary principal
			// becomes the string "null" and so gets USER.
			roles.add("EVERYONE");

			String name = principals.getPrimaryPrincipal() + "";
			if (!StringUtils.equals("GUEST", name) && !roles.contains("UNAUTHORIZED")) {
				roles.add(Constant.USER_ROLE_NAME);
			}

			authInfo.setRoles(roles);

			Set<String> permissions = authInfo.getStringPermissions();
			if (permissions == null) {
				permissions = new HashSet<String>();
			}

			// Each DAO receives the principal name, an empty set, the final role set and the
			// requested resource ids, and all of their results are merged into one permission set.
			PermissionDAO[] list = this.permissionDAO.getPermissionDAO();
			for (PermissionDAO daoItem : list) {
				permissions.addAll(daoItem.getPermission(name, emptyResourceIds, roles, resourceIds));
			}
			authInfo.setStringPermissions(permissions);
			return authInfo;
		}

		return null;
	}

	private static final Set<String> emptyResourceIds = Collections.emptySet();

	private Map<String, List<String>> getAttributeRuleMap() {
		refreshConfig();
		return this.attributeRuleMap;
	}

	public void setSecurityInfoDAO(SecurityInfoDAO value) {
		securityInfoDAO = value;
	}

	public SecurityInfoDAO getSecurityInfoDAO() {
		return securityInfoDAO;
	}

	/**
	 * A cheap unlocked timestamp check, then a second check under the lock, so that only one
	 * thread reloads. loadIni records the new timestamp before the settings are applied. Nested
	 * calls made during the reload, through getTolerance and getAttributeRuleMap, therefore find
	 * no change and return at once. A failed parse keeps the old ini and is not retried until the
	 * file changes again.
	 */
	private void refreshConfig() {

		if (this.iniLastModified != this.iniFile.lastModified()) {
			synchronized (this.lock) {
				if (this.iniLastModified != this.iniFile.lastModified()) {
					Ini loaded = this.loadIni();
					if (loaded == null) {
						return;
					}
					this.ini = loaded;
					// 赋值
					this.securityEnabled = Manager.getInstance().isSecurityEnabled();
					this.enabled = getBooleanConfig("enabled");
					// True unless the key says "false" in any case, so a missing key keeps system
					// accounts reserved.
					this.reserveSystemAccount = !"false".equalsIgnoreCase(getMainConfig("reserveSystemAccount"));

					this.tolerance = this.getLongConfig("tolerance", this.tolerance);

					// The protocol and server prefix have to be set before createTicketValidator
					// reads them, and the prefix and service before buildLoginURL.
					setAttributeRuleMapping(getMainConfig("attributeRuleMapping"));
					super.setCasServerUrlPrefix(getMainConfig("casServerUrlPrefix"));
					super.setCasService(getMainConfig("casService"));
					super.setValidationProtocol(getMainConfig("validationProtocol"));
					this.ticketValidator = createTicketValidator();

					buildLoginURL();

				}
			}
		}
	}

	/**
	 * Returns null on a format or I/O error after logging a warning; the timestamp is recorded
	 * even when parsing fails.
	 */
	private Ini loadIni() {
		Ini ini = null;

		try {
			this.iniLastModified = this.iniFile.lastModified();
			ini = new Ini(this.iniFile);
		} catch (InvalidFileFormatException ex) {
			logger.warn(resourceManager.getMessage(SecurityManageResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_FORMATEXCEPTION,
					this.iniFile.getAbsolutePath(), ex.getMessage()));

			logger.debug(ex.getMessage(), ex);
		} catch (IOException ex) {
			logger.warn(resourceManager.getMessage(SecurityManageResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_IOEXCEPTION,
					this.iniFile.getAbsolutePath(), ex.getMessage()));
			logger.debug(ex.getMessage(), ex);
		}
		return ini;
	}

	public String getAttributeName() {
		refreshConfig();
		return this.attributeName;
	}

	/**
	 * A blank or non-numeric value, such as "abc", returns defaultValue; refreshConfig passes the
	 * current tolerance, so a bad entry changes nothing.
	 */
	private long getLongConfig(String name, long defaultValue) {
		try {
			String value = getMainConfig(name);
			if (StringUtils.isNotBlank(value)) {
				return Long.parseLong(value);
			}
		} catch (NumberFormatException ex) {
		}

		return defaultValue;
	}

	private boolean getBooleanConfig(String name) {
		return "true".equalsIgnoreCase(getMainConfig(name));
	}

	/**
	 * Reads the key "casRealm.<confName>" from the main section. For example, "tolerance" reads
	 * casRealm.tolerance.
	 */
	private String getMainConfig(String confName) {
		Profile.Section main = this.ini.get(Constant.MAIN_SECTION_NAME);
		return main.get(REALM_NAME + "." + confName);
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		refreshConfig();
		// When disabled, this realm returns null and offers no account for the token.
		if (this.enabled && this.securityEnabled) {
			return super.doGetAuthenticationInfo(token);
		}
		return null;
	}

	/**
	 * Builds a validator lazily only when none exists; refreshConfig replaces it on each reload.
	 */
	protected TicketValidator ensureTicketValidator() {
		if (this.ticketValidator == null) {
			this.ticketValidator = this.createTicketValidator();
		}

		return this.ticketValidator;
	}

	@Override
	public String getValidationProtocol() {
		String protocol = super.getValidationProtocol();
		// "SAML" in any case, or exactly "CAS", selects SAML; "CAS30" in any case selects CAS 3.0.
		// Any other value, null included, logs a warning and falls back to CAS30.
		if (StringUtils.equalsIgnoreCase(CAS_PROTOCOL_SAML, protocol) || StringUtils.equals("CAS", protocol)) {
			return CAS_PROTOCOL_SAML;
		} else if (StringUtils.equalsIgnoreCase(CAS_PROTOCOL_CAS30, protocol)) {
			return CAS_PROTOCOL_CAS30;
		} else {
			logger.warn(resourceManager.getMessage(SecurityManageResource.CASCONFIG_UNSUPPORTED_PROTOCOL, new Object[] { protocol }));
			return CAS_PROTOCOL_CAS30;
		}
	}

	protected TicketValidator createTicketValidator() {
		return CAS_PROTOCOL_CAS30.equals(this.getValidationProtocol()) ? this.createCas30Validator() : this.createSaml11Validator();
	}

	private TicketValidator createCas30Validator() {
		Cas30ServiceTicketValidator ticketValidator = new Cas30ServiceTicketValidator(this.getCasServerUrlPrefix());
		ticketValidator.setRenew(false);
		return ticketValidator;
	}

	/**
	 * Uses getTolerance, which may trigger a config refresh before the tolerance is read.
	 */
	private TicketValidator createSaml11Validator() {
		Saml11TicketValidator ticketValidator = new Saml11TicketValidator(this.getCasServerUrlPrefix());
		ticketValidator.setTolerance(this.getTolerance());
		ticketValidator.setRenew(false);
		return ticketValidator;
	}

	@Override
	public void checkPermission(PrincipalCollection principal, Permission permission) {
		// The principals are passed through resourceIdentifiedPrincipals before each base check.
		// This lets the final doGetAuthorizationInfo below find resource ids when it receives a
		// ResourceIdentifiedPrincipalCollection.
		principal = ResourceIdentifiedPermissionAuthorizingRealm.resourceIdentifiedPrincipals(principal, permission);
		super.checkPermission(principal, permission);
	}

	@Override
	public void checkPermissions(PrincipalCollection principal, Collection<Permission> permissions) throws AuthorizationException {
		PrincipalCollection newPrincipals = ResourceIdentifiedPermissionAuthorizingRealm.resourceIdentifiedPrincipals(principal, permissions);
		super.checkPermissions(newPrincipals, permissions);
	}

	@Override
	public boolean[] isPermitted(PrincipalCollection principals, List<Permission> permissions) {
		PrincipalCollection newPrincipals = ResourceIdentifiedPermissionAuthorizingRealm.resourceIdentifiedPrincipals(principals,
				permissions);
		return super.isPermitted(newPrincipals, permissions);
	}

	@Override
	public boolean isPermitted(PrincipalCollection principals, Permission permission) {
		PrincipalCollection newPrincipals = ResourceIdentifiedPermissionAuthorizingRealm.resourceIdentifiedPrincipals(principals,
				permission);
		return super.isPermitted(newPrincipals, permission);
	}

	@Override
	public boolean isPermittedAll(PrincipalCollection principal, Collection<Permission> permissions) {
		PrincipalCollection newPrincipals = ResourceIdentifiedPermissionAuthorizingRealm.resourceIdentifiedPrincipals(principal, permissions);
		return super.isPermittedAll(newPrincipals, permissions);
	}

	@Override
	protected final AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		Set<String> resourceIds = Collections.<String>emptySet();
		if (principals instanceof ResourceIdentifiedPrincipalCollection) {
			resourceIds = ((ResourceIdentifiedPrincipalCollection) principals).getResourceIds();
		}
		return doGetAuthorizationInfo(principals, resourceIds);
	}
}
