/*
 * Authenticates IPortalOidcToken logins by matching the access token's key id against registered
 * OIDC clients and decoding its claims. Authentication yields a principal collection holding the
 * claim-derived name and an IPortalOidcPrincipal. Authorization later reads that principal's
 * claims to produce an EVERYONE role, string permissions and, when a resource_access claim exists,
 * a regex-based ResourceAccessPermission. A client must be registered through setIPortalOidcClient
 * before tokens signed for it can authenticate.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torrerio.iportal.oidc.commontypes.CustomAuthorizationDetail;
import com.torrerio.iportal.oidc.commontypes.TokenResponse;
import com.torrerio.iportal.oidc.sdk.client.IPortalOidcClient;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.oidc.iportal.IPortalOidcClientUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.CollectionUtils;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.slf4j.cal10n.LocLogger;

/**
 * iportal OIDC领域实现
 *
 */
public class IPortalOidcRealm extends AuthorizingRealm {

    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(IPortalOidcRealm.class, resourceManager);

    /**
     * 设置i门户oidc客户端设置
     *
     * @param iPortalOidcClient oidc客户端
     */
    public void setIPortalOidcClient(IPortalOidcClient iPortalOidcClient) {
        // A client whose init throws IllegalArgumentException is logged and not registered, so
        // tokens for its key id will not authenticate; a null client is ignored.
        if (null != iPortalOidcClient) {
            try {
                iPortalOidcClient.init();
                IPortalOidcClientUtils.addClient(iPortalOidcClient);
            } catch (IllegalArgumentException e) {
                logger.warn("init iPortalOidcClient failed");
                logger.debug(e.getMessage(), e);
            }
        }
    }

    public IPortalOidcRealm() {
        // Restricts the realm to IPortalOidcToken, which is what makes the cast in
        // doGetAuthenticationInfo hold for the tokens it accepts.
        this.setAuthenticationTokenClass(IPortalOidcToken.class);
    }

    @Override
    public boolean isPermitted(PrincipalCollection principals, String permission) {
        // Any permission string starting with denied: is refused here, before the authorization
        // info is consulted, whatever the principal holds.
        if (StringUtils.startsWith(permission, "denied:")) {
            return false;
        } else {
            return super.isPermitted(principals, permission);
        }
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        IPortalOidcPrincipal principal = principals.oneByType(IPortalOidcPrincipal.class);
        if (null == principal) {
            // Principal collections from other realms carry no IPortalOidcPrincipal and get no
            // authorization from this realm.
            return null;
        }
        SimpleAuthorizationInfo authorizationInfo = new SimpleAuthorizationInfo();
        authorizationInfo.setRoles(Collections.singleton("EVERYONE"));

        Set<String> permissions = new HashSet<>();
        permissions.add("denied:webmanager");

        String authorizationDetails = principal.getJwtClaims().getClaimValueAsString("authorization_details");


        if (StringUtils.isNotBlank(authorizationDetails)) {
            // The claim is a JSON array. For file-system-permission, each location is paired with
            // each action: locations [a, b] and actions [read] give iportal:file:a:read and
            // iportal:file:b:read. iserver-permission strings are copied as they are, and other
            // types are ignored.
            for (CustomAuthorizationDetail detail : JSON.parseArray(authorizationDetails, CustomAuthorizationDetail.class)) {
                switch (detail.type) {
                    case "file-system-permission":
                        for (String location : detail.locations) {
                            for (String action : detail.actions) {
                                permissions.add("iportal:file:" + location + ":" + action);
                            }
                        }
                        break;
                    case "iserver-permission":
                        permissions.addAll(detail.permissions);
                        break;
                    default:
                }
            }
        }

        Object jwtResourceAccess = principal.getJwtClaims().getClaimValue("resource_access");

        // With a resource_access claim, access checks go through ResourceAccessPermission; without
        // one, the wildcard resourceAccess:*:* grants every resource path and method.
        if (null != jwtResourceAccess) {
            authorizationInfo.setObjectPermissions(Collections.singleton(new ResourceAccessPermission(jwtResourceAccess)));
        } else {
            permissions.add("resourceAccess:*:*");
        }

        authorizationInfo.setStringPermissions(permissions);

        return authorizationInfo;
    }


    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        IPortalOidcToken iPortalOidcToken = (IPortalOidcToken) token;
        TokenResponse tokenResponse = iPortalOidcToken.getToken();

        // A token that cannot be parsed as a signed JWT, whose kid matches no registered client,
        // or whose claims cannot be decoded yields null, meaning no account from this realm.
        JsonWebSignature jsonWebSignature = JwtUtil.getJsonWebSignature(tokenResponse.access_token);
        if (null == jsonWebSignature) {
            return null;
        }

        IPortalOidcClient client = IPortalOidcClientUtils.findClientByKid(jsonWebSignature.getHeader("kid"));

        if (null == client) {
            return null;
        }

        //检查token有效期
        Optional<JwtClaims> jwtClaims = client.decodeJWT(client.getAccessToken(tokenResponse.access_token));


        if (jwtClaims.isPresent()) {
            JwtClaims jwtClaim = jwtClaims.get();
            IPortalOidcPrincipal principal = new IPortalOidcPrincipal(jwtClaim);
            String name = principal.getName();
            // The name comes first so that it serves as the primary principal; the credentials are
            // passed through from the token unchanged.
            List thePrincipals = CollectionUtils.asList(name, principal);

            return new SimpleAuthenticationInfo(thePrincipals, token.getCredentials(),this.getName());
        }

        return null;
    }

    public static class ResourceAccessPermission implements Permission {
        public final Map<String, Map<String, List<String>>> resourceAccess;

        /**
         * Copies the claim through a JSON round trip into a typed map; anything other than a
         * non-empty Map becomes an empty map, which implies nothing.
         */
        public ResourceAccessPermission(Object resourceAccess) {
            if (resourceAccess instanceof Map && !((Map) resourceAccess).isEmpty()) {
                this.resourceAccess = JSON.parseObject(JSON.toJSONString(resourceAccess), new TypeReference<Map<String, Map<String, List<String>>>>() {
                });
            } else {
                this.resourceAccess = Collections.emptyMap();
            }

        }

        @Override
        public boolean implies(Permission p) {
            // The string form of p must split on colons into exactly three parts: resourceAccess
            // (any case), a path and a method. The first key, in map iteration order, that fully
            // matches the path as a regular expression decides. Example: key /maps/.* with methods
            // [GET] and p resourceAccess:/maps/world:get gives path /maps/world and method GET, so
            // true. A matched entry with no info or no methods list allows every method, while a
            // path containing a colon or no matching key gives false.
            String permissionStringValue = p.toString();
            String[] split = permissionStringValue.split(":");

            if (split.length != 3 || !split[0].equalsIgnoreCase("resourceAccess")) {
                return false;
            }

            String path = split[1];
            String accessType = split[2].toUpperCase();

            for (Map.Entry<String, Map<String, List<String>>> entry : this.resourceAccess.entrySet()) {
                if (Pattern.compile(entry.getKey()).matcher(path).matches()) {
                    Map<String, List<String>> infoMap = entry.getValue();
                    if (null == infoMap || infoMap.isEmpty()) {
                        return true;
                    }
                    List<String> methods = infoMap.get("methods");
                    return (null == methods || methods.contains(accessType));
                }
            }

            return false;
        }
    }
}
