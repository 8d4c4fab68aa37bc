/*
 * Decides whether a proxied service request may go ahead, first by the caller's user permissions
 * and then, for key-based profiles, by a guest fallback and the key's usage quota. isPermitted
 * checks the user through isUserPermitted. That method lets ADMIN users through at once. For other
 * users it asks serviceInfoComponent for read or manage permission and caches the result in
 * proxyCacheComponent, keyed by service id and user name. verifyKey runs only when the user passes
 * and the profile is a KeyAccessProfile. A KeyProcessException from it becomes a denial, while an
 * exhausted quota surfaces as an HTTP 429 exception instead of a false result.
 */
package com.torrerio.iportal.web.proxy.components.impl;

import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyProcessException;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.KeyCountComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;
import com.torrerio.iportal.web.proxy.commontypes.KeyAccessProfile;
import com.torrerio.iportal.web.proxy.components.AccessAuthorizer;
import com.torrerio.iportal.web.rest.resources.IPortalKeyResource;
import com.torrerio.iportal.web.utils.TimeUtil;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Calendar;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userAccessAuthorizer")
public class UserAccessAuthorizerImpl implements AccessAuthorizer {

    /**
     * Key error messages and log text are looked up in the IPortalKeyResource bundle.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalKeyResource.class);

    private static final LocLogger logger = LogUtil.getLocLogger(UserAccessAuthorizerImpl.class, resourceManager);

    /**
     * Injected by bean name rather than by type; it holds cached users and cached per-service
     * permission decisions shared by all calls.
     */
    @Resource(name = "proxyCacheComponentWrapper")
    private ProxyCacheComponent proxyCacheComponent;

    @Autowired
    private ServiceInfoComponent serviceInfoComponent;

    @Autowired
    private InsightsWorkspaceComponent insightsWorkspaceComponent;

    @Autowired
    private ViewerMapComponent viewerMapComponent;

    @Autowired
    WebMapComponent webMapComponent;

    @Autowired
    DataItemComponent dataItemComponent;

    @Autowired
    private KeyCountComponent keyCountComponent;

    @Autowired
    private MapDashboardComponent mapDashboardComponent;

    public UserAccessAuthorizerImpl() {
        super();
    }

    @Override
    public boolean isPermitted(HttpServletRequest request, AccessProfile profile, ServiceInfo serviceInfo) {
        // The user check comes first, so a denied user is rejected without any key verification or
        // quota work.
        boolean userPermitted = isUserPermitted(serviceInfo, profile.getUser());
        if (!userPermitted) {
            return false;
        }
        // A plain AccessProfile carries no key, so only key-based profiles reach verifyKey.
        if (profile instanceof KeyAccessProfile) {
            try {
                KeyAccessProfile keyAccessProfile = (KeyAccessProfile) profile;
                verifyKey(request, serviceInfo.id, keyAccessProfile.getKeyInfo(),
                        ((KeyAccessProfile) profile).getQuotaInfo());
            } catch (KeyProcessException e) {
                // Key failures deny access and are logged at info instead of being rethrown; an
                // HttpException thrown by checkKeyQuota is not a KeyProcessException, so it still
                // propagates to the caller.
                userPermitted = false;
                logger.info(e.getMessage());
            }
        }
        return userPermitted;
    }

    private boolean isUserPermitted(ServiceInfo serviceInfo, User user) {
        // A user whose roles field is null skips the admin shortcut and goes through the cached
        // permission lookup.
        if (user.roles != null && user.isRole("ADMIN")) {
            return true;
        }
        String name = user.name;
        // The user is registered in the cache the first time its name is seen, alongside the
        // permission entries stored under that name.
        if (proxyCacheComponent.getUser(name) == null) {
            proxyCacheComponent.addUser(user.name, user);
        }
        // Null means nothing is cached yet; a cached FALSE is returned just like a cached TRUE, so
        // denials are not recomputed either.
        Boolean hasPermission = proxyCacheComponent.hasPermission(serviceInfo.id, name);
        if (hasPermission != null) {
            return hasPermission;
        }
        boolean result = false;
        // Either read or manage permission on the service is enough, and the outcome is stored
        // under the (service id, user name) pair so the cache lookup above answers later calls.
        if (serviceInfoComponent.isPermitReadByServiceId(serviceInfo.id, user)
                || serviceInfoComponent.isPermitManageByUser(serviceInfo.id, user)) {
            result = true;
        }
        proxyCacheComponent.addPermission(serviceInfo.id, name, result);
        return result;
    }

    /**
     * Uses the same cache pattern as isUserPermitted for a synthetic user named GUEST, and checks
     * read permission only.
     */
    private boolean isGuestPermitted(Integer id) {
        Boolean hasPermission = proxyCacheComponent.hasPermission(id, "GUEST");
        if (hasPermission == null) {
            User user = new User();
            user.name = "GUEST";
            hasPermission = serviceInfoComponent.isPermitReadByServiceId(id, user);
            proxyCacheComponent.addPermission(id, "GUEST", hasPermission);
        }
        return hasPermission;
    }

    protected void verifyKey(HttpServletRequest request, Integer id, KeyInfo keyInfo,
            KeyResourceQuotaInfo keyResourceQuotaInfo) throws KeyProcessException {
        // System default keys skip both the guest fallback and the quota check.
        if (!KeyInfo.KeyType.SYSTEM_DEFAULT.equals(keyInfo.keyType)) {
            // A key with no quota info passes when guests may read the service; without guest
            // access, checkKeyQuota returns false for the missing quota and the key is rejected.
            if (keyResourceQuotaInfo == null && isGuestPermitted(id)) {
                return;
            }
            // A false result here means missing request or quota info; an over-quota key throws
            // from inside checkKeyQuota instead.
            if (!checkKeyQuota(request, keyResourceQuotaInfo)) {
                throw new KeyProcessException(resourceManager.getMessage(
                        IPortalKeyResource.KEY_ACCESS_PARAM_WRONG,
                        resourceManager.getMessage(IPortalKeyResource.KEY_NAME)));
            }
        }

    }

    /**
     * Returns true when the quota is unlimited or still has room, false when the request or the
     * quota info is missing, and throws HttpException 429 when one more call would exceed
     * maxCount.
     */
    private boolean checkKeyQuota(HttpServletRequest request, KeyResourceQuotaInfo keyResourceQuotaInfo) {
        if (request == null || keyResourceQuotaInfo == null) {
            return false;
        }
        // A null or -1 maxCount, or a missing period type, means the key has no limit.
        if (keyResourceQuotaInfo.maxCount == null || keyResourceQuotaInfo.maxCount == -1
                || keyResourceQuotaInfo.maxCountType == null) {
            return true;
        }
        Long now = System.currentTimeMillis();
        Long resetTime = 0L;
        // Works out the start of the next quota period: next year, next month or next day, and the
        // next hour for any other type.
        switch (keyResourceQuotaInfo.maxCountType) {
            case YEAR:
                Calendar calendar = TimeUtil.getCalendarByTime(now);
                // Example: a moment in year Y becomes day 1 of year Y+1 with the same time of day,
                // since only the day-of-year and year fields are set.
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                calendar.set(Calendar.YEAR, (calendar.get(Calendar.YEAR) + 1));
                resetTime = calendar.getTimeInMillis();
                break;
            case MONTH:
                resetTime = TimeUtil.getNextMonthsZeroTime(now, 1);
                break;
            case DAY:
                resetTime = TimeUtil.getNextDaysZeroTime(now, 1);
                break;
            default:
                resetTime = TimeUtil.getNextHoursZeroTime(now, 1);
                break;
        }
        // The current call counts toward the limit, so with maxCount 100 a usedCount of 99 passes
        // (99 + 1 = 100) and a usedCount of 100 is refused (101 > 100).
        if (keyResourceQuotaInfo.usedCount + 1 > keyResourceQuotaInfo.maxCount) {
            throw new HttpException(Status.CLIENT_ERROR_TOO_MANY_REQUESTS,
                    resourceManager.getMessage(IPortalKeyResource.TOO_MANY_REQUESTS));
        }
        return true;
    }

    /**
     * The setters let the collaborators be supplied outside field injection.
     */
    public void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
        this.serviceInfoComponent = serviceInfoComponent;
    }

    public void setInsightsWorkspaceComponent(InsightsWorkspaceComponent insightsWorkspaceComponent) {
        this.insightsWorkspaceComponent = insightsWorkspaceComponent;
    }

    public void setViewerMapComponent(ViewerMapComponent viewerMapComponent) {
        this.viewerMapComponent = viewerMapComponent;
    }

    public void setProxyCacheComponent(ProxyCacheComponent proxyCacheComponent) {
        this.proxyCacheComponent = proxyCacheComponent;
    }

    public void setKeyCountComponent(KeyCountComponent keyCountComponent) {
        this.keyCountComponent = keyCountComponent;
    }

    public void setDataItemComponent(DataItemComponent dataItemComponent) {
        this.dataItemComponent = dataItemComponent;
    }

    public void setWebMapComponent(WebMapComponent webMapComponent) {
        this.webMapComponent = webMapComponent;
    }
}
