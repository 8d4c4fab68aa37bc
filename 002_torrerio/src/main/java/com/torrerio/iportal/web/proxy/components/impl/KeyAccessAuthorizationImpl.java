/*
 * Authorizes requests authenticated by an access key. Only key-based profiles that carry a key
 * record are considered. The key must either be the system default or list the requested service
 * among its permitted service ids. A failure is logged at info level and reported as false rather
 * than thrown.
 */
package com.torrerio.iportal.web.proxy.components.impl;

import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyProcessException;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;
import com.torrerio.iportal.web.proxy.commontypes.KeyAccessProfile;
import com.torrerio.iportal.web.proxy.components.AccessAuthorizer;
import com.torrerio.iportal.web.rest.resources.IPortalKeyResource;
import com.torrerio.iportal.web.utils.KeyUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.cal10n.LocLogger;
import org.springframework.stereotype.Service;

@Service("keyAccessAuthorization")
public class KeyAccessAuthorizationImpl implements AccessAuthorizer {
    private static final ResourceManager resourceManager = new ResourceManager(IPortalKeyResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(KeyAccessAuthorizationImpl.class, resourceManager);

    @Override
    public boolean isPermitted(HttpServletRequest request,
                               AccessProfile accessProfile,
                               ServiceInfo service) {

        // Profiles from the token, JWT, session and guest authenticators are plain AccessProfile
        // instances, so they are always refused here.
        if (!(accessProfile instanceof KeyAccessProfile)) {
            return false;
        }

        KeyAccessProfile keyAccessProfile = (KeyAccessProfile) accessProfile;

        if (keyAccessProfile.getKeyInfo() == null) {
            return false;
        }

        try {
            verifyKey(request, keyAccessProfile.getKeyInfo(), service);
            return true;
        } catch (KeyProcessException e) {
            logger.info(e.getMessage(), e);
        }

        return false;
    }

    /**
     * Signals refusal by throwing, so the caller can log the localized reason. Returning normally
     * means the key may use the service.
     */
    protected void verifyKey(HttpServletRequest request,
                             KeyInfo keyInfo,
                             ServiceInfo service) throws KeyProcessException {

        // 系统默认秘钥，跳过
        if (keyInfo.keyType == KeyInfo.KeyType.SYSTEM_DEFAULT) {
            return;
        }

        // 是否允许访问指定的服务
        if (!KeyUtil.isPermittedServiceId(service.id, keyInfo.serviceIds)) {
            // The message names the key parameter as wrong; the requested service id is not part
            // of it.
            throw new KeyProcessException(resourceManager.getMessage(IPortalKeyResource.KEY_ACCESS_PARAM_WRONG, resourceManager.getMessage(IPortalKeyResource.KEY_NAME)));
        }
    }
}
