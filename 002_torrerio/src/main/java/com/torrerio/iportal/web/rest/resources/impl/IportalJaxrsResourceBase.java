/*
 * Base class for iPortal JAX-RS resources, giving subclasses shared request and security helpers.
 * Each instance takes the security manager, database context builder, settings manager and bean
 * factory from singletons when it is constructed. Identity comes from the Shiro subject bound to
 * the current thread: the name is its principal, and the user is looked up through the manager.
 * Other helpers build resource URLs, parse and validate the language parameter, check quotas
 * through the injected quota component, keep the picked tag for callers without the marking
 * privilege, and reject service links that fail online detection.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.commontypes.UserResourceQuota;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.components.TagComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.LocaleUtil;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.commontypes.ResourceQuota;
import com.torrerio.server.config.IportalMapAppInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

@JaxrsResource
public class IportalJaxrsResourceBase {

    protected static TypedResourceManager<IPortalResource> resource = new TypedResourceManager<IPortalResource>(
            IPortalResource.class);

    /**
     * Used for general logging, with messages drawn from the resource manager above.
     */
    protected static final LocLogger logger = LogUtil.getLocLogger(IportalJaxrsResourceBase.class, resource);

    protected Manager manager = Manager.getInstance();

    protected IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();

    /**
     * Read once at construction, so the database context must already be built when any resource
     * instance is created.
     */
    protected ApplicationContext beanFactory = contextBuilder.getIportalDatabaseContext().getBeanFactory();

    protected IportalSettingManager settingManager = IportalSettingManager.getInstance();

    @Autowired
    private TagComponent tagComponent;

    @Autowired
    ResourceQuotaComponent resourceQuotaComponent;

    protected final static String MAPVIEWER_VERSION_V1 = "mapViewer";

    public void setTagComponent(TagComponent tagComponent) {
        this.tagComponent = tagComponent;
    }

    protected final static String MAPVIEWER_VERSION_V2 = "mapViewer_v2";

    /**
     * Returns null for a null request. Otherwise the request URL ends with a slash; for example,
     * ".../workspaces" becomes ".../workspaces/".
     */
    protected String getResourceURL(HttpServletRequest request) {
        String resourceURL = null;
        if (request != null) {
            resourceURL = request.getRequestURL().toString();
            if (!resourceURL.endsWith("/")) {
                resourceURL += "/";
            }
        }
        return resourceURL;
    }

    protected Map<String, String> getUrlParameters(HttpServletRequest request) {
        // Parses only the query string, not form bodies.
        return HttpUtil.getURLParameters(request.getQueryString());
    }

    /**
     * 检查某一项配额是否可用
     *
     * @param userName            需要检测的用户名
     * @param quotaType           需要检测的资源类型
     * @param addResourceQuantity 将要添加的资源个数
     */
    public boolean checkUserQuotaBeforeAddResource(String userName, QuotaType quotaType, int addResourceQuantity) {
        // 默认返回的是false
        boolean canAddQuota = false;
        // Empty names, null types and negative quantities all answer false. A quantity of zero
        // passes through to the quota check.
        if (StringUtils.isEmpty(userName) || quotaType == null || addResourceQuantity < 0) {
            return canAddQuota;
        }
        boolean hasQuota = false;
        List<String> userNames = new ArrayList<>(Arrays.asList(userName));
        // Asks for exactly one user and one quota type.
        List<UserResourceQuota> userResourceQuotas = resourceQuotaComponent.selectResourceQuotas(userNames, new ArrayList<>(Arrays.asList(quotaType)));
        for (UserResourceQuota userResourceQuota : userResourceQuotas) {
            if (userResourceQuota.userName.equals(userName)) {
                // Only the first quota of a matching user is examined, because only one type was
                // requested. If several entries match, the last one decides, and with no match the
                // result stays false.
                ResourceQuota resourceQuota = userResourceQuota.resourceQuotas.get(0);
                if (resourceQuota.quotaType == quotaType) {
                    hasQuota = resourceQuota.hasQuota(addResourceQuantity);
                }
            }
        }
        return hasQuota;
    }

    protected User getCurrentUser() {
        User user = null;
        String userName = getCurrentUserName();
        if (StringUtils.isNotEmpty(userName)) {
            Subject subject = ThreadContext.getSubject();
            // On the online variant, the user is always looked up. Otherwise a subject
            // authenticated through the CAS realm yields null even though a name exists.
            if (SupermapOnlineUtil.isSuperMapOL()) {
                user = manager.getUser(userName);
            } else {
                if (subject.getPrincipals().getRealmNames().contains("casRealm")) {
                    user = null;
                } else {
                    user = manager.getUser(userName);
                }
            }
        }
        return user;
    }

    protected boolean hasAdminRole() {
        Subject subject = ThreadContext.getSubject();
        // With no subject bound to the thread, the caller is not an admin.
        return subject != null && subject.hasRole("ADMIN");
    }

    protected String getCurrentUserName() {
        String userName = null;
        Subject subject = ThreadContext.getSubject();
        if (subject != null && subject.getPrincipal() != null) {
            // The user name is the string form of the Shiro principal; without a subject or
            // principal it is null.
            userName = subject.getPrincipal().toString();
        }
        return userName;
    }

    /**
     * 判断用户是否登陆
     */
    @Deprecated
    protected boolean isLogin() {
        Subject subject = ThreadContext.getSubject();
        // Login is judged by the general-privilege permission rather than by authentication.
        return subject.isPermitted("portal:user:generalPrivilege");
    }

    public String getMapViewerVersion() {
        // Defaults to the v2 viewer. When map apps are configured, the name of the first one is
        // used instead.
        String mapViewerVersion = MAPVIEWER_VERSION_V2;
        if (settingManager != null && settingManager.getIportalSetting() != null &&
                settingManager.getIportalSetting().mapApps != null &&
                !CollectionUtils.isEmpty(settingManager.getIportalSetting().mapApps.mapApps)
        ) {
            mapViewerVersion = IportalSettingManager.getInstance().getIportalSetting().mapApps.mapApps.get(0).name;
        }
        return mapViewerVersion;
    }

    protected String getLanFromRequest(HttpServletRequest httpServletRequest) {
        Map<String, String> urlParam = getUrlParameters(httpServletRequest);
        String language = urlParam.get("language");
        // Only a non-blank value is validated, and the match is case-insensitive. For example, "EN"
        // is checked and returned as "en". Anything unsupported fails with 400.
        if (StringUtils.isNotBlank(language) && !LocaleUtil.getSupportedLanguages().contains(language.toLowerCase())) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "language parameter is invalid.");
        }
        // A missing or blank language falls back to "zh".
        language = StringUtils.isBlank(language) ? "zh" : language.toLowerCase();
        return language;
    }

    /**
     * 用于标记新增或更新的tag中的SYSTEM_TAG_PICKED标记
     *
     * @param tagType    标记的资源类型
     * @param resourceId 标记的资源id
     */
    protected List<String> dealWithPickedTags(TagType tagType, Integer resourceId, List<String> newTagList, String privilege) {
        // Works on a copy, so the caller's list is never modified.
        List<String> tagList = CollectionUtils.isNotEmpty(newTagList)
                ? Lists.newArrayList(newTagList)
                : new ArrayList<>();

        // 用户没有标记的权限
        if (!ThreadContext.getSubject().isPermitted(privilege)) {
            tagList.remove("SYSTEM_TAG_PICKED");
            List<String> existTags = tagComponent.getTags(tagType, resourceId);
            boolean isPicked = CollectionUtils.isNotEmpty(existTags) && existTags.contains("SYSTEM_TAG_PICKED");
            if (isPicked) {
                tagList.add("SYSTEM_TAG_PICKED");
            }
        }
        return tagList;
    }

    /**
     * 对传入的信息进行在线检测
     * 对链接进行在线检测，检测不通过就抛出异常
     *
     * @param serviceInfo           待检测的服务信息
     * @param serviceInfoAnalyzer   检测的具体操作类
     * @param tmpLinkPage           临时保存的服务链接
     * @param actionJSessionId      平台内的sessionID
     */
    protected void onlineDetection(ServiceInfo serviceInfo, ServiceInfoAnalyzer serviceInfoAnalyzer,
                                   String tmpLinkPage, String actionJSessionId) {
        boolean isEffective;
        // For OTHERS, detection can be disabled outright, and a dedicated detection URL is
        // preferred when set, falling back to tmpLinkPage. Every other type is always checked
        // against tmpLinkPage.
        if (serviceInfo.type == SourceType.OTHERS) {
            // 其他服务类型，如果禁用在线检测就直接通过
            if (serviceInfo.disableOnlineDetection) {
                return;
            }
            if (StringUtils.isNotEmpty(serviceInfo.onlineDetectionUrl)) {
                isEffective = serviceInfoAnalyzer.isLegal(serviceInfo.onlineDetectionUrl, actionJSessionId);
            } else {
                isEffective = serviceInfoAnalyzer.isLegal(tmpLinkPage, actionJSessionId);
            }
        } else {
            isEffective = serviceInfoAnalyzer.isLegal(tmpLinkPage, actionJSessionId);
        }
        // An unreachable or illegal link fails the request with 400.
        if (!isEffective) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_UNAVAILABLE));
        }
    }
}
