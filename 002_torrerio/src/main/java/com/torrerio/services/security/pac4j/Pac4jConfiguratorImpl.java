/*
 * Wires Keycloak OIDC login into an existing Shiro web environment through a lazily created
 * singleton. initPac4jEnv must run first: it reads clients, keycloakConfig, securityManager,
 * permissionDAOs and config from the named objects, adds a Keycloak realm, builds one
 * KeycloakOidcClient with its configuration and registers it in the shared Clients, then puts a
 * callback chain and a login chain ahead of Shiro's other filter chains. reInitKeycloakContext
 * later pushes a new config into that same client and configuration object instead of building new
 * ones. getKeycloakConfig unescapes the role mapping lazily.
 */
package com.torrerio.services.security.pac4j;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.oauth2.sdk.auth.ClientAuthenticationMethod;
import com.torrerio.services.security.ExtendRelativeUrlResolver;
import com.torrerio.services.security.KeycloakConfig;
import com.torrerio.services.security.KeycloakRealm;
import com.torrerio.services.security.LoginCallbackLogic;
import com.torrerio.services.security.PermissionDAOs;
import com.torrerio.services.security.RoleAuthGenerator;
import com.torrerio.services.security.ShiroProfileManagerFactory;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.Filter;

import org.apache.shiro.env.DefaultEnvironment;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.web.env.WebEnvironment;
import org.apache.shiro.web.filter.mgt.DefaultFilterChainManager;
import org.apache.shiro.web.filter.mgt.NamedFilterList;
import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.ini4j.spi.EscapeTool;
import org.pac4j.core.client.Clients;
import org.pac4j.core.config.Config;
import org.pac4j.jee.filter.CallbackFilter;
import org.pac4j.jee.filter.SecurityFilter;
import org.pac4j.oidc.client.KeycloakOidcClient;
import org.pac4j.oidc.config.KeycloakOidcConfiguration;
import org.pac4j.oidc.credentials.authenticator.OidcAuthenticator;
import org.pac4j.oidc.profile.creator.TokenValidator;

public class Pac4jConfiguratorImpl implements Pac4jConfigurator {
    
    private static volatile Pac4jConfiguratorImpl instance;
    
    private KeycloakConfig keycloakConfig;
    
    /**
     * Whether the stored config's role mapping has already been unescaped in place; cleared when a
     * new mapping is stored.
     */
    private boolean roleMappingUnescaped;
    
    /**
     * Created by initKeycloakClient and reconfigured by reInitKeycloakContext, so reconfiguring
     * needs initPac4jEnv to have run first.
     */
    private KeycloakOidcClient keycloakClient;
    
    private KeycloakOidcConfiguration keycloakOidcConfiguration;
    
    private Clients clients;
    
    /**
     * Used as the relative callback URL of both the Clients and the Keycloak client, and as the
     * chain id of the callback filter.
     */
    private static final String CALLBACK_PATH = "/callback";
    
    /**
     * Chain id of the filter that starts login through the Keycloak client.
     */
    private static final String KEYCLOAK_LOGIN_PATH = "/keycloak-login";
    
    private Pac4jConfiguratorImpl() {
        // Refuses a second construction once the singleton exists, since the constructor can still
        // be reached by reflection.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }
    
    public static Pac4jConfiguratorImpl getInstance() {
        // Double-checked locking on the volatile field means concurrent first calls still create
        // only one instance.
        if (instance == null) {
            synchronized (Pac4jConfiguratorImpl.class) {
                if (instance == null) {
                    instance = new Pac4jConfiguratorImpl();
                }
            }
        }
        return instance;
    }
    
    @Override
    public void initPac4jEnv(WebEnvironment enviroment,
                             DefaultEnvironment namedObjects) {
        clients = namedObjects.getObject("clients", Clients.class);
        keycloakConfig = namedObjects.getObject("keycloakConfig", KeycloakConfig.class);
        roleMappingUnescaped = false;
        // Without a configured keycloakConfig an empty one is used, so the getters called later
        // work on an object instead of null.
        if (keycloakConfig == null) {
            keycloakConfig = new KeycloakConfig();
        }
        
        DefaultWebSecurityManager securityManager = namedObjects.getObject(
                "securityManager", DefaultWebSecurityManager.class);
        PermissionDAOs permissionDAOs = namedObjects.getObject("permissionDAOs",
                PermissionDAOs.class);
        // Adds the Keycloak realm to the security manager's existing realms.
        registerKeycloakRealm(securityManager, permissionDAOs);
        
        // Reads keycloakConfig and clients, so it has to follow the loading and null fallback
        // above.
        initKeycloakClient();
        
        final Config config = namedObjects.getObject("config", Config.class);
        
        // The casts assume Shiro's default path-matching resolver and default filter chain
        // manager.
        PathMatchingFilterChainResolver filterChainResolver = (PathMatchingFilterChainResolver) enviroment.getFilterChainResolver();
        DefaultFilterChainManager filterChainManager = (DefaultFilterChainManager) filterChainResolver.getFilterChainManager();
        // Each addFilterChain call moves its chain to the front, so the login chain added second
        // ends up first, followed by the callback chain and then every configured chain.
        addFilterChain(filterChainManager, CALLBACK_PATH, createCallbackFilter(config), "callbackFilter");
        addFilterChain(filterChainManager, KEYCLOAK_LOGIN_PATH, createSecurityFilter(config), "keycloakFilter");
    }
    
    @Override
    public void reInitKeycloakContext(KeycloakConfig newKeycloakConfig) {
        if (newKeycloakConfig == null) {
            throw new IllegalArgumentException("Updated KeycloakConfig object can not be null!");
        }
        // A config without a role mapping inherits the current one, so an update that leaves out
        // the mapping does not drop it.
        boolean newRoleMapping = newKeycloakConfig.getRoleMapping() != null;
        if(!newRoleMapping){
            newKeycloakConfig.setRoleMapping(this.keycloakConfig.getRoleMapping());
        }
        // Updates the existing configuration object in place, so the client keeps the same
        // configuration instance.
        this.applyKeycloakConfig(newKeycloakConfig);
        
        // Sets the callback path, URL resolver and a new authenticator built on the updated
        // configuration directly on the client, and reinit then reinitializes the client with
        // them.
        keycloakClient.setCallbackUrl(CALLBACK_PATH);
        keycloakClient.setUrlResolver(new ExtendRelativeUrlResolver());
        keycloakClient.setAuthenticator(new OidcAuthenticator(keycloakOidcConfiguration, keycloakClient));
        keycloakClient.reinit();

        // The new config is stored only after the client has been reconfigured, so if
        // reconfiguring throws, the previous config stays current.
        this.keycloakConfig = newKeycloakConfig;
        // Only a newly supplied mapping needs unescaping; an inherited mapping keeps the flag, so
        // it is not unescaped twice.
        if (newRoleMapping) {
            roleMappingUnescaped = false;
        }
    }
    
    @Override
    public KeycloakConfig getKeycloakConfig() {
        // Unescapes the stored role mapping in place once per newly stored mapping.
        if (!roleMappingUnescaped) {
            // Changes the stored config itself, so callers holding the returned object also see
            // the unescaped mapping.
            Optional.ofNullable(keycloakConfig.getRoleMapping())
                    .ifPresent(value -> keycloakConfig.setRoleMapping(EscapeTool.getInstance().unescape(value)));
            roleMappingUnescaped = true;
        }
        return keycloakConfig;
    }
    
    private void applyKeycloakConfig(KeycloakConfig config) {
        // Copies only the base URI, realm, client id, secret, clock skew and logout URL; nonce
        // use, timeouts, JWS algorithm and client authentication method keep the values set in
        // createKeycloakConfiguration.
        keycloakOidcConfiguration.setBaseUri(config.getBaseUri());
        keycloakOidcConfiguration.setRealm(config.getRealm());
        keycloakOidcConfiguration.setClientId(config.getClientId());
        keycloakOidcConfiguration.setSecret(config.getSecret());
        keycloakOidcConfiguration.setMaxClockSkew(config.getMaxClockSkew());
        keycloakOidcConfiguration.setLogoutUrl(config.getLogoutUrl());
        // 需重连接口服务
        keycloakOidcConfiguration.setProviderMetadata(null);
        // With the provider metadata cleared, reinit builds the metadata again for the new base
        // URI and realm.
        keycloakOidcConfiguration.reinit();
        // The validator is built after reinit so that it uses the reinitialized configuration.
        keycloakOidcConfiguration.setTokenValidator(new TokenValidator(keycloakOidcConfiguration));
    }
    
    private void initKeycloakClient() {
        // This client instance is kept for the rest of the run and is reconfigured in place by
        // reInitKeycloakContext.
        keycloakClient = new KeycloakOidcClient();
        keycloakOidcConfiguration = createKeycloakConfiguration();
        keycloakClient.setConfiguration(keycloakOidcConfiguration);
        // Profiles produced by this client go through RoleAuthGenerator, the same generator the
        // JWT-claim login uses.
        keycloakClient.setAuthorizationGenerator(new RoleAuthGenerator());
        clients.addClient(keycloakClient);
        // The callback URL and resolver are set on the shared Clients, not only on the Keycloak
        // client.
        clients.setCallbackUrl(CALLBACK_PATH);
        ExtendRelativeUrlResolver urlResolver = new ExtendRelativeUrlResolver();
        clients.setUrlResolver(urlResolver);
    }
    
    private void registerKeycloakRealm(DefaultWebSecurityManager securityManager,
            PermissionDAOs permissionDAOs) {
        KeycloakRealm keycloakRealm = new KeycloakRealm();
        keycloakRealm.setName("keycloakRealm");
        keycloakRealm.setPermissionDAOs(permissionDAOs);
        Collection<Realm> realms = securityManager.getRealms();
        realms.add(keycloakRealm);
        // Setting the realms back, instead of only adding to the returned collection, makes the
        // security manager take up the changed realm list.
        securityManager.setRealms(realms);
    }
    
    private KeycloakOidcConfiguration createKeycloakConfiguration() {
        KeycloakOidcConfiguration keycloakOidcConfiguration = new KeycloakOidcConfiguration();
        keycloakOidcConfiguration.setBaseUri(keycloakConfig.getBaseUri());
        keycloakOidcConfiguration.setRealm(keycloakConfig.getRealm());
        keycloakOidcConfiguration.setClientId(keycloakConfig.getClientId());
        keycloakOidcConfiguration.setSecret(keycloakConfig.getSecret());
        keycloakOidcConfiguration.setUseNonce(keycloakConfig.isUseNonce());
        keycloakOidcConfiguration.setMaxClockSkew(keycloakConfig.getMaxClockSkew());
        keycloakOidcConfiguration.setLogoutUrl(keycloakConfig.getLogoutUrl());
        keycloakOidcConfiguration.setConnectTimeout(keycloakConfig.getConnectTimeout());
        keycloakOidcConfiguration.setReadTimeout(keycloakConfig.getReadTimeout());
        // Tokens are expected to be signed with RS256, and the client authenticates to the token
        // endpoint with HTTP Basic using its id and secret.
        keycloakOidcConfiguration.setPreferredJwsAlgorithm(JWSAlgorithm.RS256);
        keycloakOidcConfiguration.setClientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_BASIC);
        return keycloakOidcConfiguration;
    }
    
    private Filter createCallbackFilter(Config config) {
        CallbackFilter callbackFilter = new CallbackFilter();
        ShiroProfileManagerFactory shiroProfileManagerFactory = new ShiroProfileManagerFactory();
        LoginCallbackLogic shiroLoginCallbackLogic = new LoginCallbackLogic();
        shiroLoginCallbackLogic.setProfileManagerFactory(shiroProfileManagerFactory);
        callbackFilter.setCallbackLogic(shiroLoginCallbackLogic);
        callbackFilter.setConfig(config);
        // The session is renewed on callback, so the session id changes across login.
        callbackFilter.setRenewSession(true);
        
        return callbackFilter;
    }
    
    private Filter createSecurityFilter(Config config) {
        SecurityFilter securityFilter = new SecurityFilter();
        securityFilter.setConfig(config);
        // Limits this filter to the client named KeycloakOidcClient, which is the default name
        // pac4j gives a client of that class.
        securityFilter.setClients("KeycloakOidcClient");
        return securityFilter;
    }
    
    private void addFilterChain(DefaultFilterChainManager filterChainManager,
            String chainId, Filter filter, String filterName) {
        //移除可能重名的 FilterChain
        if (filterChainManager.getChainNames().contains(chainId)) {
            // Dropping the old entry means addToChain below builds a new chain instead of
            // appending to the old one.
            filterChainManager.getFilterChains().remove(chainId);
        }
        //创建新的 FilterChain
        filterChainManager.addFilter(filterName, filter);
        filterChainManager.addToChain(chainId, filterName);
        
        //考虑到 匹配以实际 ShiroAuthenticationFilter 配置为准，需将此配置移至最高优先级(即需要移至 FilterChain 的最首位)
        Map<String, NamedFilterList> filterChains = filterChainManager.getFilterChains();
        Map<String, NamedFilterList> newFilterChain = new LinkedHashMap<>();
        // Removing the chain before putAll keeps it from appearing twice, so it appears once, at
        // the front.
        NamedFilterList namedFilterList = filterChains.remove(chainId);
        newFilterChain.put(chainId, namedFilterList);
        newFilterChain.putAll(filterChains);
        filterChainManager.setFilterChains(newFilterChain);
    }
    
}
