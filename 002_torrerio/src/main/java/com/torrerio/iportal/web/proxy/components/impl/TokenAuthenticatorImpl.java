/*
 * Authenticates a request by a token decoded with the shared TokenUtil. Before decoding, the token
 * key from the properties is pushed into TokenUtil about once a minute, with the schedule held in
 * a static map. The owner is accepted only if the token's IP or referer binding and its expiry
 * hold. The owner is then either built as a name-only user when caching is off, or loaded through
 * the cache, the Manager or security storage, with unknown names cached as name-only users.
 */
package com.torrerio.iportal.web.proxy.components.impl;

import com.torrerio.iportal.security.SecurityStorageManager;
import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.cache.component.impl.ProxyNoCacheComponentImpl;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;
import com.torrerio.iportal.web.proxy.components.UserAuthenticator;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.TokenInfo;
import com.torrerio.services.security.TokenRequestUtil;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.security.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * token 的校验
 */
@Service("tokenAuthenticator")
public class TokenAuthenticatorImpl implements UserAuthenticator {

    private static final String tokenKeyName = "tokenKey";
    private static final String expireTimeName = "expireTime";

    @Resource(name = "proxyCacheComponentWrapper")
    private ProxyCacheComponent cacheComponent;

    @Autowired
    private PropertiesComponent propertiesComponent;



    public void setComponent(ProxyCacheComponent proxyCacheComponent,PropertiesComponent propertiesComponent) {
        this.cacheComponent = proxyCacheComponent;
        this.propertiesComponent = propertiesComponent;
    }

    /**
     * Holds the next refresh time and the last applied key under the two names above. It is
     * static, so every instance shares one refresh schedule.
     */
    private static final Map<String, Object> tokenCache = new ConcurrentHashMap<>();

    /**
     * One minute between reloads of the token key from the properties.
     */
    private static final long expireDurationMillis = 60000L;
    /**
     * Static and taken from the TokenUtil singleton; setTokenUtil replaces it for every instance,
     * not just the receiver.
     */
    private static TokenUtil tokenUtil = TokenUtil.getInstance();

    public void setTokenUtil(TokenUtil tokenUtil) {
        this.tokenUtil = tokenUtil;
    }

    @Override
    public AccessProfile authenticate(HttpServletRequest request) {
        User user = resolveUser(request);
        if (user == null) {
            return null;
        }

        return new AccessProfile(user);
    }

    private User resolveUser(HttpServletRequest request) {
        String token = TokenRequestUtil.getToken(request);
        if (StringUtils.isBlank(token)) {
            return null;
        }
        // 刷新token key
        if (needsTokenRefresh()) {
            // An empty key from the properties leaves both the TokenUtil key and the refresh time
            // unchanged, so the refresh is attempted again on the next request.
            String tokenKey = propertiesComponent.getTokenKey();
            if (StringUtils.isNotEmpty(tokenKey)) {
                tokenUtil.setTokenKey(tokenKey);
                tokenCache.put(expireTimeName, System.currentTimeMillis() + expireDurationMillis);
                tokenCache.put(tokenKeyName, tokenKey);
            }
        }

        TokenInfo tokenInfo = tokenUtil.getTokenInfo(token);
        if (tokenInfo == null) {
            // A token that gives no token info ends authentication with no user.
            return null;
        }
        String userName = tokenInfo.userName;
        if (!isTokenValid(tokenInfo, request)) {
            return null;
        }
        return getUserForName(userName);

    }

    /**
     * 是否需要刷新tokenKey
     */
    private boolean needsTokenRefresh() {
        // Example: a stored time of 5000 with the clock at 6000 triggers a refresh, as does a
        // missing or unparsable entry; at 4000 the current key is kept.
        Object cachedValue = tokenCache.get(expireTimeName);
        long defaultExpire = 0L;
        if (cachedValue == null) {
            return true;
        } else {
            long parseLong;
            try {
                parseLong = Long.parseLong(String.valueOf(cachedValue));
            } catch (NumberFormatException e) {
                return true;
            }
            if (parseLong < System.currentTimeMillis()) {
                return true;
            }
            return false;
        }
    }

    /**
     * The IP binding takes precedence: when the token names an IP, the referer binding is not
     * checked. A referer must start with the stored URL, so a stored .../app accepts .../app/page.
     * The expiry check applies in every case.
     */
    private boolean isTokenValid(TokenInfo tokenInfo, HttpServletRequest request) {
        boolean isValid = true;
        if (StringUtils.isNotEmpty(tokenInfo.ip)) {
            String remoteHost = request.getRemoteHost();
            if (!tokenInfo.ip.equals(remoteHost)) {
                isValid = false;
            }
        } else if (StringUtils.isNotEmpty(tokenInfo.refererURL)) {
            String referer = request.getHeader("referer");
            if (StringUtils.isEmpty(referer) || !referer.startsWith(tokenInfo.refererURL)) {
                isValid = false;
            }
        }

        if (System.currentTimeMillis() > tokenInfo.expirationTimeMillis) {
            isValid = false;
        }

        return isValid;
    }

    private User getUserForName(String userName) {
        // 不缓存，则不从缓存取用户
        if (cacheComponent instanceof ProxyCacheComponentWrapper && ((ProxyCacheComponentWrapper) cacheComponent).getProxyCacheComponent() instanceof ProxyNoCacheComponentImpl) {
            User user = new User();
            user.name = userName;
            return user;
        } else {
            return loadUser(userName);
        }

    }

    private User loadUser(String userName) {
        // A blank name gives null, which makes authenticate return null. Any other name yields a
        // user, found or name-only, and that user is cached.
        if (StringUtils.isBlank(userName)) {
            // 没有用户名
            return null;
        }

        User user = cacheComponent.getUser(userName);
        if (user == null) {
            // load user
            if (Manager.getInstance() != null) {
                user = Manager.getInstance().getUser(userName);
            } else if (SecurityStorageManager.getInstance().getIsInitSecurityStorage()) {
                user = SecurityStorageManager.getInstance().getUser(userName);
            }
            if (user == null) {
                //没有查询到用户，则以匿名用户方式匹配权限
                user = new User();
                user.name = userName;
            }
            cacheComponent.addUser(userName, user);
        }
        return user;
    }
}
