/*
 * Connects Shiro's JNDI LDAP realm to settings kept in the "main" section of a Shiro ini file, and
 * reloads them whenever the file's modification time changes. refreshFromConfig runs before
 * authentication and before several public accessors, and copies the settings into the fields,
 * into the JNDI context factory and into LdapHelper. A login binds to the directory as the user's
 * DN, which LdapHelper looks up. For one product type, a successful login can be refused or
 * mirrored into Manager as a stored user. Authorization takes roles from the stored user or from
 * LdapHelper, adds built-in roles, and unions the permission strings of every PermissionDAO,
 * limited to the resource IDs carried by the permissions being checked.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.realm.ldap.JndiLdapContextFactory;
import org.apache.shiro.realm.ldap.JndiLdapRealm;
import org.apache.shiro.realm.ldap.LdapContextFactory;
import org.apache.shiro.realm.ldap.LdapUtils;
import org.apache.shiro.subject.PrincipalCollection;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;
import org.slf4j.cal10n.LocLogger;

/**
 * Used to support ldap authorization
 * Ldap roles are taken from the stored user or from LdapHelper, plus
 *     EVERYONE
 */
public class LdapRealm extends JndiLdapRealm {

	/**
	 * Prefix of every realm key read from or written to the ini, e.g. "ldapRealm.enabled". It is
	 * also the realm name passed to fromRealm when checking which principals this realm may
	 * authorize.
	 */
	private static final String realmName = "ldapRealm";
	/**
	 * Evaluates to "ldapRealm.contextFactory", so the factory URL key is
	 * "ldapRealm.contextFactory.url".
	 */
	private static final String contextFactoryPrefix = realmName + ".contextFactory";


	private static ResourceManager resourceManager = new ResourceManager( "resource.securityManageResources" );
	/**
	 * Localized logger whose warning texts come from resourceManager keys.
	 */
	private static LocLogger logger = LogUtil.getLocLogger( LdapRealm.class, resourceManager );

	/**
	 * Role mapping rules parsed from the roleMapping text
	 */
	private volatile Map<String, List<String>> roleRules = new HashMap<String, List<String>>();

	/**
	 * Serializes the creation of stored users on first LDAP login, so concurrent logins under one
	 * name add that user once.
	 */
	private ReentrantLock userLock = new ReentrantLock();

	/**
	 * enabled, restrictedLogin and securityEnabled are overwritten on each ini reload;
	 * authentication and authorization both require enabled and securityEnabled to be true.
	 */
	private boolean enabled = false;
	private boolean restrictedLogin = false;
	private boolean securityEnabled = true;
	/**
	 * Trimmed raw mapping text, never null after setRoleMapping; roleRules is always rebuilt from
	 * it.
	 */
	private String roleMappingText;
	private String rootDN;
	private String protocol;
	private String userNamingAttribute;

	/**
	 * The file whose lastModified time decides whether refreshFromConfig reloads.
	 */
	private File iniFile;
	private Ini ini;

	/**
	 * refreshFromConfig and updateLdapConfig both hold the write lock, so a reload and an ini
	 * write never interleave.
	 */
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private Lock readLock = rwLock.readLock();
	private Lock writeLock = rwLock.writeLock();
	/**
	 * Modification time of the file as of the last successful parse. A mismatch with the file's
	 * current time triggers a reload.
	 */
	private long iniLastModified;

	/**
	 * Supplies permission strings during authorization; assigning it also registers
	 * permissionListener.
	 */
	private PermissionDAOs permissionDAOs;


	/**
	 * Default helper for user DN lookup and role queries; setLdapHelper can replace it.
	 */
	private LdapHelper ldapHelper = new LdapHelper();

	/**
	 * Permission strings returned by the PermissionDAOs are turned into Permission objects by this
	 * resolver rather than by Shiro's default one.
	 */
	public LdapRealm() {
		this.setPermissionResolver( new DenySupportedWildcardPermissionResolver() );
	}

	/**
	 * A null, empty or whitespace value deletes the key, so clearing a field removes its old entry
	 * from the file instead of storing a blank.
	 */
	private static void setOrRemoveSectionValue( Profile.Section section, String key, String value ) {
		if ( StringUtils.isNotBlank( value ) ) {
			section.put( key, value );
		} else {
			section.remove( key );
		}
	}

	/**
	 * Based on Permissions and WildcardPermission which can express 'resourceIds'
	 * Build a ResourceIdentifiedPrincipalCollection and pass it to sub methods
	 *
	 * @param principals
	 * @param permissions
	 * @return new PrincipalCollection with resourceIds if found
	 */
	private static PrincipalCollection resolveIdentifiedPrincipals( PrincipalCollection principals, Collection<Permission> permissions ) {
		// Collects IDs from every ResourceIdentifier permission and skips all others. For example,
		// resourceIds "a,b" and "b" yield {a, b}.
		Set<String> resourceIds = new HashSet<String>( permissions.size() );
		for ( Permission permission : permissions ) {
			if ( permission instanceof ResourceIdentifier ) {
				String resourceId = ( (ResourceIdentifier) permission ).getResourceId();
				if ( StringUtils.isEmpty( resourceId ) ) {
					continue;
				}
				String[] ids = StringUtils.split( resourceId, ',' );
				resourceIds.addAll( Arrays.asList( ids ) );
			}
		}
		// When no ID is found, the original collection passes through unchanged and authorization
		// runs with an empty ID set.
		return resourceIds.isEmpty() ? principals : new ResourceIdentifiedPrincipalCollection( principals, resourceIds );
	}

	/**
	 * Edits the JNDI environment map directly. A value without text removes the key rather than
	 * leaving an empty entry.
	 */
	private static void setEnvironmentValue( JndiLdapContextFactory contextFactory, String key, String value ) {
		if ( org.apache.shiro.util.StringUtils.hasText( value ) ) {
			contextFactory.getEnvironment().put( key, value );
		} else {
			contextFactory.getEnvironment().remove( key );
		}
	}

    /**
     * @param ldapHelper
     */
    void setLdapHelper ( LdapHelper ldapHelper ) {
        this.ldapHelper = ldapHelper;
    }

	/**
	 * Apply a LdapContextFactory to LdapRealm; any change on the ini file makes LdapRealm reload the file and rewrite the settings of the LdapContextFactory
	 *
	 * @param ldapContextFactory
	 */
	void applyContextFactory ( LdapContextFactory ldapContextFactory ) {
		// refreshFromConfig overwrites URL, system credentials and protocol only on a
		// JndiLdapContextFactory; any other factory is used as supplied.
		super.setContextFactory( ldapContextFactory );
	}

	/**
	 * @param permissionDAOs the permissionDAOs to set
	 */
	public void setPermissionDAOs( PermissionDAOs permissionDAOs ) {
		// permissionDAOs must be non-null here. permissionListener is a field initializer, so it
		// already exists when this setter runs.
		this.permissionDAOs = permissionDAOs;
		this.permissionDAOs.addPermissionModiedLIstener( permissionListener );
	}

	/**
	 * Set enabled value
	 *
	 * @param enabled
	 */
	public void setEnabled( boolean enabled ) {
		// Holds only until the next reload, because refreshFromConfig sets enabled from the ini.
		this.enabled = enabled;
	}

	public void setRestrictedLogin( boolean restrictedLogin ) {
		this.restrictedLogin = restrictedLogin;
	}

	public void setRootDN( String rootDN ) {
		this.rootDN = rootDN;
	}

	public void setProtocol( String protocol ) {
		this.protocol = protocol;
	}

	public void setUserNamingAttribute( String userNamingAttribute ) {
		this.userNamingAttribute = userNamingAttribute;
	}

	/**
	 * Set roleMapping text which will be parsed
	 *
	 * @param value
	 */
	public void setRoleMapping( String value ) {
		// Null becomes "" before trimming. Rules are rebuilt immediately, so roleRules always
		// matches this text.
		this.roleMappingText = StringUtils.trim( StringUtils.defaultString( value ) );

		rebuildRoleMapping();
	}

	public void setIniFilePath( String iniFilePath ) {
		// loadIni keeps the previous Ini, initially null, if parsing fails.
		this.iniFile = ShiroUtil.getShiroIniFile( iniFilePath );
		this.ini = loadIni();
		if ( this.ini != null ) {
			// Setting the time to -1 makes the next refreshFromConfig see a mismatch and apply the
			// freshly loaded settings.
			this.iniLastModified = -1;
		}
	}

	/**
	 * Get the current ldap configuration
	 *
	 * @return LdapConfig
	 */
	public LdapConfig getLdapConfig() {
		// Refreshes first, so the returned values reflect the file as it is now.
		refreshFromConfig();

		LdapConfig ldapConfig = new LdapConfig();
		ldapConfig.enabled = enabled;
		ldapConfig.rootDN = rootDN;
		ldapConfig.roleMapping = roleMappingText;
		ldapConfig.protocol = protocol;

		LdapContextFactory contextFactory = super.getContextFactory();
		if ( contextFactory instanceof JndiLdapContextFactory ) {
			JndiLdapContextFactory jndiLdapContextFactory = (JndiLdapContextFactory) contextFactory;
			// A null URL or null system credentials come back as "", never null.
			ldapConfig.url = StringUtils.defaultString( jndiLdapContextFactory.getUrl() );
			ldapConfig.systemUsername = StringUtils.defaultString( jndiLdapContextFactory.getSystemUsername() );
			ldapConfig.systemPassword = StringUtils.defaultString( jndiLdapContextFactory.getSystemPassword() );
		}
		ldapConfig.restrictedLogin = restrictedLogin;
		return ldapConfig;
	}

	/**
	 * Write the given ldap configuration to the ini file
	 *
	 * @param ldapConfig
	 */
	public void updateLdapConfig( LdapConfig ldapConfig ) {
		// Only the file is written here. In-memory fields change once a later refreshFromConfig
		// sees the new modification time.
		writeLock.lock();
		try {
			Profile.Section mainSection = getMainSection();

			// The two flags are always written, even when false. Blank string settings below
			// delete their keys instead.
			mainSection.put( realmName + ".enabled", ldapConfig.enabled );
			setOrRemoveSectionValue( mainSection, contextFactoryPrefix + ".url", ldapConfig.url );
			setOrRemoveSectionValue( mainSection, contextFactoryPrefix + ".systemUsername", ldapConfig.systemUsername );
			setOrRemoveSectionValue( mainSection, contextFactoryPrefix + ".systemPassword", ldapConfig.systemPassword );

			setOrRemoveSectionValue( mainSection, realmName + ".protocol", ldapConfig.protocol );

			setOrRemoveSectionValue( mainSection, realmName + ".rootDN", ldapConfig.rootDN );
			setOrRemoveSectionValue( mainSection, realmName + ".roleMapping", ldapConfig.roleMapping );

			mainSection.put( realmName + ".restrictedLogin", ldapConfig.restrictedLogin );

			// storeIni logs an IOException and swallows it, so this method returns normally even
			// when the write fails.
			storeIni();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Update the ldap user information through LdapHelper
	 *
	 * @return result of the update
	 */
	public boolean updateLdapUser() {
		return ldapHelper.update();
	}

	/**
	 * Get all roles from ldap
	 *
	 * @return list of all roles
	 */
	public List<String> getAllRoles() {
        // Refreshes first so the helper has the current root DN, rules and context factory before
        // it queries.
        refreshFromConfig();
        return ldapHelper.getAllRoles();
	}

	/**
	 * Authenticate username which is resolved from token with given credentials
	 * So, the token needs to support getPrincipal and getCredentials
	 * If success, return an AuthenticationInfo object else return null
	 *
	 * @param token
	 * @return AuthenticationInfo or null
	 */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo( AuthenticationToken token ) throws AuthenticationException {
		// Returning null here means this realm contributes no account for the token.
		refreshFromConfig();
		if ( !enabled || !securityEnabled ) {
			return null;
		}

		// The superclass calls queryForAuthenticationInfo below, which performs the bind.
		AuthenticationInfo ai = super.doGetAuthenticationInfo( token );
		if ( ai == null ) {
			return null;
		}
		// Mirroring and restricted-login checks apply only when ProductTypeUtil reports this
		// product type; for any other type, a successful bind is returned as is.
		if ( ProductTypeUtil.ProductType.iPortal.equals( ProductTypeUtil.getProductType() ) ) {
			String username = ai.getPrincipals().getPrimaryPrincipal().toString();
			// With restrictedLogin set, valid LDAP credentials are refused unless Manager already
			// stores a user of that name.
			if ( restrictedLogin && Manager.getInstance().getUser( username ) == null ) {
				return null;
			}
			// Requires the credentials to be a char[], as UsernamePasswordToken supplies; other
			// credential types throw ClassCastException.
			String password = new String( (char[]) ai.getCredentials() );
			if ( Manager.getInstance().getUser( username ) == null ) {
				// Roles are fetched outside the lock, so the directory query does not block other
				// logins.
				Set<String> roleSet = ldapHelper.getUserRoles( username );
				try {
					userLock.lock();
					// Re-checks under the lock, so a concurrent login that added the user first
					// wins. A new user gets the LDAP roles plus PORTAL_USER and two fixed groups.
					if ( Manager.getInstance().getUser( username ) == null ) {
						User user = new User();
						user.name = username;
						user.password = password;
						roleSet.add( "PORTAL_USER" );

						user.userGroups = new String[]{ "THIRD_PART_AUTHORIZED", "LDAP_AUTHORIZED" };
						user.roles = roleSet.toArray( new String[roleSet.size()] );
						Manager.getInstance().addLdapUser( user );
					}
				} finally {
					userLock.unlock();
				}
			}
		}
		return ai;
	}

	@Override
	protected AuthenticationInfo queryForAuthenticationInfo( final AuthenticationToken token, final LdapContextFactory ldapContextFactory ) throws NamingException {
		// Built-in tokens are handled elsewhere; null means no account here.
		if ( token instanceof BuiltInToken ) {
			return null;
		}
		Object principal = token.getPrincipal();
		Object credentials = token.getCredentials();
		// The login name is turned into a DN through LdapHelper. An unknown name raises
		// NamingException, which JndiLdapRealm turns into an AuthenticationException.
		Object userDN = Optional.ofNullable( ldapHelper.getUserDN( String.valueOf( principal ) ) )
				.orElseThrow( () -> new NamingException( "The user does not exist." ) );
		LdapContext ctx = null;
		try {
			// Binding as the user's DN with the supplied credentials is the password check; a null
			// context is treated as a failed bind.
			ctx = ldapContextFactory.getLdapContext( userDN, credentials );
			ctx = Optional.ofNullable( ctx ).orElseThrow( () -> new NamingException( "Incorrect userName or password." ) );
			return createAuthenticationInfo( token, userDN, credentials, ctx );
		} finally {
			// Runs on every path, including a failed bind; closeContext ignores a null context.
			LdapUtils.closeContext( ctx );
		}
	}

	@Override
	protected AuthorizationInfo queryForAuthorizationInfo( PrincipalCollection principals, final LdapContextFactory ldapContextFactory ) throws NamingException {
		// Built-in principals get no roles or permissions from this realm.
		if ( principals instanceof BuiltInToken.BuiltInSimplePrincipalCollection ) {
			return null;
		}
		Set<String> resourceIds = Collections.emptySet();
		// IDs exist only when a permission-check override below wrapped the principals; otherwise
		// the set stays empty.
		if ( principals instanceof ResourceIdentifiedPrincipalCollection ) {
			resourceIds = ( (ResourceIdentifiedPrincipalCollection) principals ).getResourceIds();
		}
		return this.doQueryForAuthorizationInfo( principals, resourceIds, ldapContextFactory );
	}

	/**
	 * Query roles and permissions of the invoker; roles come from the stored user or, if none, from ldap
	 *
	 * @param principals
	 * @param resourceIds
	 * @param ldapContextFactory
	 * @return AuthorizationInfo or null
	 * @throws NamingException
	 */
	public AuthorizationInfo doQueryForAuthorizationInfo( final PrincipalCollection principals, final Set<String> resourceIds, final LdapContextFactory ldapContextFactory ) throws NamingException {
		// Returns null unless LDAP is active and the principals include entries recorded for
		// realmName.
		Collection<String> realmNames = principals.fromRealm( realmName );
		if ( !enabled || !securityEnabled || CollectionUtils.isEmpty( realmNames ) ) {
			return null;
		}

		Object principal = principals.getPrimaryPrincipal();
		if ( principal == null )
			return null;

		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		String username = String.valueOf( principal );

		Set<String> roles = new LinkedHashSet<String>();
		Set<String> userGroups = new LinkedHashSet<String>();

		// A stored user takes precedence and also supplies user groups. Otherwise roles come from
		// LDAP and the group set stays empty.
		User user = Manager.getInstance().getUser( username );
		if ( user != null ) {
			if ( ArrayUtils.isNotEmpty( user.roles ) ) {
				for ( String role : user.roles ) {
					roles.add( role );
				}
			}
			if ( ArrayUtils.isNotEmpty( user.userGroups ) ) {
				for ( String userGroup : user.userGroups ) {
					userGroups.add( userGroup );
				}
			}
		} else {
			roles.addAll( ldapHelper.getUserRoles( username ) );
		}
		// Every user gets EVERYONE. USER is added unless the name is exactly GUEST or the roles
		// contain UNAUTHORIZED. For example, LDAP roles {ADMIN} for "alice" give {ADMIN, EVERYONE,
		// USER}.
		roles.add( "EVERYONE" );
		if ( !StringUtils.equals( "GUEST", username ) && !roles.contains( "UNAUTHORIZED" ) ) {
			roles.add( "USER" );
		}
		info.setRoles( roles );
		Set<String> permissionStrings = new HashSet<String>();
		// Permission strings from every DAO are unioned; an empty resourceIds set is passed
		// through as is.
		PermissionDAO[] permissionDAOs = this.permissionDAOs.getPermissionDAO();
		for ( PermissionDAO permissionDAO : permissionDAOs ) {
			permissionStrings.addAll( permissionDAO.getPermission( username, userGroups, roles, resourceIds ) );
		}
		info.setStringPermissions( permissionStrings );
		return info;
	}

	@Override
	public void checkPermission( PrincipalCollection principals, Permission permission ) throws AuthorizationException {
		// Each override below wraps the principals before delegating, so the checked permissions'
		// resource IDs reach queryForAuthorizationInfo.
		super.checkPermission( resolveIdentifiedPrincipals( principals, permission ), permission );
	}

	@Override
	public void checkPermissions( PrincipalCollection principals, Collection<Permission> permissions ) throws AuthorizationException {
		super.checkPermissions( resolveIdentifiedPrincipals( principals, permissions ), permissions );
	}

	@Override
	public boolean[] isPermitted( PrincipalCollection principals, List<Permission> permissions ) {
		return super.isPermitted( resolveIdentifiedPrincipals( principals, permissions ), permissions );
	}

	@Override
	public boolean isPermitted( PrincipalCollection principals, Permission permission ) {
		return super.isPermitted( resolveIdentifiedPrincipals( principals, permission ), permission );
	}

	@Override
	public boolean isPermittedAll( PrincipalCollection principals, Collection<Permission> permissions ) {
		return super.isPermittedAll( resolveIdentifiedPrincipals( principals, permissions ), permissions );
	}

	/**
	 * Varargs adapter for the single-permission overrides.
	 */
	private PrincipalCollection resolveIdentifiedPrincipals( PrincipalCollection principals, Permission... permissions ) {
		return resolveIdentifiedPrincipals( principals, Arrays.asList( permissions ) );
	}

	/**
	 * Rebuild roleRules from roleMappingText
	 */
	private void rebuildRoleMapping() {
		// A new map is built and then assigned whole, so readers of the volatile field never see a
		// half-built map.
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		if ( StringUtils.isBlank( roleMappingText ) ) {
			roleRules = map;
			return;
		}
		// Expected form is "{KEY=[v1,v2],KEY2=[v3]}". Stripping the braces and splitting on "],"
		// gives "KEY=[v1,v2" and "KEY2=[v3]".
		String mappingText = StringUtils.removeEnd( StringUtils.removeStart( roleMappingText, "{" ), "}" );
		String[] roleRuleTexts = StringUtils.splitByWholeSeparator( mappingText, "]," );
		for ( String roleRuleText : roleRuleTexts ) {
			if ( StringUtils.isBlank( roleRuleText ) ) {
				continue;
			}
			// A piece without "=[" has fewer than two parts and is skipped.
			String[] ruleTexts = StringUtils.splitByWholeSeparator( roleRuleText.trim(), "=[" );
			if ( ruleTexts.length < 2 ) {
				continue;
			}
			// The trailing "]" is stripped from the last piece, then values are split on commas
			// without trimming. For example, "KEY2=[v3]" maps KEY2 to [v3].
			String[] conditionTexts = StringUtils.split( StringUtils.removeEnd( ruleTexts[1], "]" ), ',' );
			// The key is trimmed; a repeated key keeps the later rule.
			map.put( ruleTexts[0].trim(), Arrays.asList( conditionTexts ) );
		}
		roleRules = map;
	}

	private void refreshFromConfig() {
		writeLock.lock();
		try {
			// Reloads only when the file's modification time differs from the recorded one. A
			// store by updateLdapConfig therefore takes effect on the next call.
			if ( this.iniLastModified != iniFile.lastModified() ) {
				ini = loadIni();
				// Null only when no Ini was ever loaded. A failed reparse returns the previous
				// Ini, whose settings are reapplied, and the time is left unchanged so the next
				// call tries again.
				if ( ini == null ) {
					return;
				}
				// Manager's security flag is re-read only when the ini changes.
				securityEnabled = Manager.getInstance().isSecurityEnabled();
				enabled = isSettingTrue( "enabled" );
				restrictedLogin = isSettingTrue( "restrictedLogin" );
				userNamingAttribute = readSetting( "userNamingAttribute" );
				protocol = readSetting( "protocol" );
				// Null becomes "", then lowercased; "SSL" becomes "ssl".
				protocol = StringUtils.lowerCase( StringUtils.defaultString( protocol ) );
				rootDN = StringUtils.defaultString( readSetting( "rootDN" ) );
				setRoleMapping( readSetting( "roleMapping" ) );

				LdapContextFactory contextFactory = super.getContextFactory();
				// Only a JndiLdapContextFactory receives the URL, system credentials and protocol.
				// An empty protocol removes java.naming.security.protocol from its environment.
				if ( contextFactory instanceof JndiLdapContextFactory ) {
					JndiLdapContextFactory jndiLdapContextFactory = (JndiLdapContextFactory) contextFactory;
					final String url = "url";
					jndiLdapContextFactory.setUrl( readContextFactorySetting( url ) );
					final String systemUsername = "systemUsername";
					jndiLdapContextFactory.setSystemUsername( readContextFactorySetting( systemUsername ) );
					final String systemPassword = "systemPassword";
					jndiLdapContextFactory.setSystemPassword( readContextFactorySetting( systemPassword ) );
					setEnvironmentValue( jndiLdapContextFactory, Context.SECURITY_PROTOCOL, StringUtils.trim( protocol ) );
				}
				// The helper receives the same values just applied to this realm, including the
				// current context factory.
				ldapHelper.setRootDN( rootDN );
				ldapHelper.setRules( roleRules );
				ldapHelper.setUserNamingAttribute(userNamingAttribute );
				ldapHelper.setLdapContextFactory( super.getContextFactory() );
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Comparison ignores case, and a missing key reads as false.
	 */
	private boolean isSettingTrue( String key ) {
		return "true".equalsIgnoreCase( readSetting( key ) );
	}

	private String readSetting( String key ) {
		return getMainSection().get( realmName + "." + key );
	}

	private String readContextFactorySetting( String key ) {
		return getMainSection().get( contextFactoryPrefix + "." + key );
	}

	private Profile.Section getMainSection() {
		// Requires ini to be non-null.
		Profile.Section section = ini.get( "main" );
		// Creates the section when absent, so reads return null and writes have a target.
		if ( section == null ) {
			section = ini.add( "main" );
		}
		return section;
	}

	private void storeIni() {
		try {
			ini.store();
		} catch ( IOException e ) {
			// Failure is logged only; callers are not told that the store failed.
			logger.warn( resourceManager.getMessage( SecurityManageResource.MANAGER_STOREINI_IOEXCEPTION ) );
			logger.debug( e.getMessage(), e );
		}
	}

	private Ini loadIni() {
		Ini ini = this.ini;
		try {
			// The time is captured before parsing, so a write made during parsing leaves a
			// mismatch and triggers another reload.
			long lastModified = iniFile.lastModified();
			ini = new Ini( iniFile );
			iniLastModified = lastModified;
		} catch ( InvalidFileFormatException e ) {
			logger.warn( resourceManager.getMessage( SecurityManageResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_FORMATEXCEPTION, iniFile.getAbsolutePath(), e.getMessage() ) );
			logger.debug( e.getMessage(), e );
		} catch ( IOException e ) {
			logger.warn( resourceManager.getMessage( SecurityManageResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_IOEXCEPTION, iniFile.getAbsolutePath(), e.getMessage() ) );
			logger.debug( e.getMessage(), e );
		}
		// Returns the new Ini on success. On failure it returns the previous one and leaves
		// iniLastModified untouched.
		return ini;
	}

	/**
	 * Any permission change, whatever its resource IDs, users, groups or roles, clears the whole
	 * authorization cache, so later checks query the DAOs again.
	 */
	private PermissionDAO.PermissionModifiedListener permissionListener = new PermissionDAO.PermissionModifiedListener() {

		@Override
		public void permissionModified( String[] resourceIds ) {
			// The cache is null when authorization caching is off, and then there is nothing to
			// clear.
			Cache cache = getAuthorizationCache();
			if ( cache != null ) {
				cache.clear();
			}
		}

		@Override
		public void permissionModified( String[] users, String[] userGroups, String[] roles ) {
			Cache cache = getAuthorizationCache();
			if ( cache != null ) {
				cache.clear();
			}
		}
	};
}
