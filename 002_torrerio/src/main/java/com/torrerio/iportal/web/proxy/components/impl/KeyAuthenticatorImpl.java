/*
 * Authenticates a request by an access key, taken from the query string or else from the query
 * part of the Referer header. The key record is fetched through the proxy cache or the key
 * component. It is then checked against its client-type limitation (referer, client IP or app id)
 * and its expiration. On success the key's owner is resolved into a user and wrapped, together
 * with the key record, in a key access profile that the key authorizer checks per service. Any key
 * failure is logged and yields null.
 */
package com.torrerio.iportal.web.proxy.components.impl;

import com.torrerio.iportal.security.SecurityStorageManager;
import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.cache.component.impl.ProxyNoCacheComponentImpl;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyProcessException;
import com.torrerio.iportal.web.components.KeyComponent;
import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;
import com.torrerio.iportal.web.proxy.commontypes.KeyAccessProfile;
import com.torrerio.iportal.web.proxy.components.UserAuthenticator;
import com.torrerio.iportal.web.rest.resources.IPortalKeyResource;
import com.torrerio.iportal.web.utils.HttpClientInfoUtil;
import com.torrerio.iportal.web.utils.KeyUtil;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("keyAuthenticator")
public class KeyAuthenticatorImpl implements UserAuthenticator {

    @Autowired
    private KeyComponent keyComponent;

    @Resource(name = "proxyCacheComponentWrapper")
    private ProxyCacheComponent cacheComponent;

    private static final ResourceManager resourceManager = new ResourceManager(IPortalKeyResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(KeyAuthenticatorImpl.class, resourceManager);

    /**
     * Runs before field injection, so cacheComponent is always null here and gets the no-cache
     * default. The container's resource injection or setProxyCacheComponent replaces it
     * afterwards.
     */
    public KeyAuthenticatorImpl() {
        if (cacheComponent == null) {
            cacheComponent = new ProxyNoCacheComponentImpl();
        }
    }

    public void setKeyComponent(KeyComponent keyComponent) {
        this.keyComponent = keyComponent;
    }

    public void setProxyCacheComponent(ProxyCacheComponent proxyCacheComponent) {
        cacheComponent = proxyCacheComponent;
    }

    @Override
    public AccessProfile authenticate(HttpServletRequest request) {
        KeyInfo keyInfo;
        try {
            keyInfo = loadKeyInfo(request);
            // A request with no key returns null without logging. Only malformed, unknown or
            // limited keys reach the log.
            if (keyInfo == null) {
                return null;
            }
            validateKeyAccess(request, keyInfo);
        } catch (KeyProcessException e) {
            logger.info(e.getMessage(), e);
            return null;
        }
        // resolveUser never returns null, so the AccessProfile null check holds for any loaded
        // key.
        KeyAccessProfile keyAccessProfile = new KeyAccessProfile(resolveUser(keyInfo));
        keyAccessProfile.setKeyInfo(keyInfo);
        return keyAccessProfile;
    }

    private void validateKeyAccess(HttpServletRequest request, KeyInfo keyInfo) throws KeyProcessException {

        //检查key限制信息
        String keyLimitResult = checkLimitation(request, keyInfo);
        if (keyLimitResult != null ) {
            throw new KeyProcessException(resourceManager.getMessage(IPortalKeyResource.KEY_ACCESS_PARAM_WRONG, keyLimitResult));
        }
    }

    private KeyInfo loadKeyInfo(HttpServletRequest request) throws KeyProcessException {
        String key = KeyUtil.getKeyFromQueryString(request.getQueryString());
        if (StringUtils.isBlank(key)) {
            // query中没找到key，在请求头里的Referer进行查找
            String refererQueryString = StringUtils.substringAfter(request.getHeader("Referer"), "?");
            key = HttpUtil.getURLParameters(refererQueryString).get("key");
        }
        if (StringUtils.isBlank(key)) {
            // key 参数不存在
            return null;
        }
        // A malformed key fails before any cache or component lookup.
        if (!KeyUtil.isFormedKey(key)) {
            throw new KeyProcessException(resourceManager.getMessage(IPortalKeyResource.KEY_LENGTH_ERROR, 24));
        }
        // Cache first. A key that the component also cannot find is an error rather than a null
        // result, and it is not cached, so each retry repeats the component lookup.
        KeyInfo keyInfo = cacheComponent.getKeyInfo(key);
        if (keyInfo == null) {
            // not in cache, get it
            keyInfo = keyComponent.getKeyInfoByKey(key);
            if (keyInfo == null) {
                throw new KeyProcessException(resourceManager.getMessage(IPortalKeyResource.KEY_NO_INFO));
            }
            cacheComponent.addKeyInfo(key, keyInfo);
        }
        return keyInfo;
    }

    private User resolveUser(KeyInfo keyInfo) {

        // An unknown owner is not an error: a user with only the name is created and cached, so
        // later keys of that owner skip the Manager and the security storage.
        User user = cacheComponent.getUser(keyInfo.userName);
        if (user == null) {
            // The Manager singleton is preferred; security storage is used only when there is no
            // Manager and the storage reports itself initialized.
            if (Manager.getInstance() != null) {
                user = Manager.getInstance().getUser(keyInfo.userName);
            } else if (SecurityStorageManager.getInstance().getIsInitSecurityStorage()) {
                user = SecurityStorageManager.getInstance().getUser(keyInfo.userName);
            }
            if (user == null) {
                user = new User();
                user.name = keyInfo.userName;
            }
            cacheComponent.addUser(keyInfo.userName, user);
        }
        return user;
    }


    /**
     * Returns the localized reason for the failing rule, or null when the key passes; a null
     * request or key counts as passing. Expiry is checked last and overwrites any earlier message.
     * For example, a WEB key with a wrong referer and an expiration of 1000, checked while the
     * clock reads 2000, returns the expired message.
     */
    private String checkLimitation(HttpServletRequest request, KeyInfo keyInfo) {

        if (request == null || keyInfo == null) {
            return null;
        }
        String errorMsg = null;

        // The limitation field means something different per client type: a referer rule for WEB,
        // an IP rule for SERVER and the app id for MOBILE.
        switch (keyInfo.clientType) {
            case WEB:
                // web目前只做referer校验
                String referer = keyInfo.limitation;
                if (!KeyUtil.isPermittedReferer(getReferer(request), referer)) {
                    errorMsg = resourceManager.getMessage(IPortalKeyResource.KEY_LIMITAION_REFERER_NAME);
                }
                break;
            case SERVER:
                // server目前只进行IP校验
                String ip = keyInfo.limitation;
                if (!KeyUtil.isPermittedIp(HttpClientInfoUtil.getRemoteAddress(request), ip)) {
                    errorMsg = resourceManager.getMessage(IPortalKeyResource.KEY_LIMITAION_IP_ADDRESS);
                }
                break;
            case MOBILE:
                // mobile 做AppId校验
                if(!StringUtils.equalsIgnoreCase(keyInfo.limitation, getAppId(request))){
                    errorMsg = resourceManager.getMessage(IPortalKeyResource.KEY_LIMITAION_APP_ID);
                }
                break;
            default:
                errorMsg = "no this clientType";
                break;
        }
        // check expiration
        if (keyInfo.expiration != null && keyInfo.expiration != 0L
                && System.currentTimeMillis() > keyInfo.expiration) {
            // Expiration is in epoch milliseconds; null or 0 means the key never expires.
            errorMsg = resourceManager.getMessage(IPortalKeyResource.KEY_IS_EXPIRED);
        }
        return errorMsg;
    }

    private String getReferer(HttpServletRequest request) {
        return request.getHeader("Referer");
    }

    private String getAppId(HttpServletRequest request) {

        return request.getParameter("appId");
    }

}
