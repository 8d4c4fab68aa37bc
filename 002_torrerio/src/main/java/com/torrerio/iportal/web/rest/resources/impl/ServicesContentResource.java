/*
 * Lists services over REST. getMyServices returns the caller's own services with thumbnails and
 * tags filled in. getSharedServiceInfos returns services the caller may read that belong to
 * another user and that a guest cannot read. getMyServices always, and getSharedServiceInfos
 * whenever it has results, passes its page through applyProxyVisibility, which uses the portal's
 * proxy setting and the caller's role to decide whether proxied URLs and link pages are exposed.
 * settingManager and getCurrentUser come from the base class.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.TagComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class ServicesContentResource extends IportalJaxrsResourceBase {

    @Autowired
    ServiceInfoComponent serviceInfoComponent;

    @Autowired
    TagComponent tagComponent;

    @GET
    public Page<ServiceInfo> getMyServices(@Context HttpServletRequest request) {
        Page<ServiceInfo> serviceInfoResult = null;
        User currentUser = getCurrentUser();
        if (currentUser != null) {

            ServiceSearchParameter serviceSearchParameter = UrlTool.buildServiceSearchParameter(request);
            serviceSearchParameter.currentUser = currentUser;
            // Replacing userNames restricts the search to services owned by the caller, whatever
            // the request asked for.
            serviceSearchParameter.userNames = new String[]{currentUser.name};
            serviceInfoResult = serviceInfoComponent
                    .getServiceInfosByUser(serviceSearchParameter);
            // 用主机地址替换占位符
            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            String directoryRootURL = placeholderUtils.getDirectoryServicesRootURL(request);
            serviceInfoResult = placeholderUtils.replaceServiceInfoPlaceholder(serviceInfoResult, request);
            if (CollectionUtils.isNotEmpty(serviceInfoResult.content)) {
                for (ServiceInfo serviceInfo : serviceInfoResult.content) {
                    serviceInfo.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.SERVICE, serviceInfo.thumbnail, directoryRootURL);
                    // Tags are fetched with one TagComponent call for each service on the page.
                    serviceInfo.tags = tagComponent.getTags(TagType.SERVICE, serviceInfo.id);
                }
            }

        }

        // This runs even when nobody is logged in, so the caller then gets an empty page rather
        // than null.
        return applyProxyVisibility(serviceInfoResult, request);
    }

    /**
     * A null page becomes an empty page. With the service proxy enabled, each service is updated
     * for the request host. Its linkPage is kept for admins and for the service's owner, and
     * cleared otherwise, including when nobody is logged in. With the proxy disabled,
     * proxiedUrl is cleared on every service.
     */
    private Page<ServiceInfo> applyProxyVisibility(Page<ServiceInfo> page, HttpServletRequest request) {
        Page<ServiceInfo> result = page != null ? page : new Page<>();
        if (result.content != null) {
            User currentUser = getCurrentUser();
            if (settingManager.getIportalSetting().serviceProxy != null && settingManager.getIportalSetting().serviceProxy.enable) {
                for (ServiceInfo service : result.content) {
                    // ensureProxiedUrlUpdated is called again for each service, before that
                    // service is rewritten for the server name the request was addressed to.
                    ServiceProxiedUrlUtils.getInstance().ensureProxiedUrlUpdated();
                    ServiceProxiedUrlUtils.updataServiceInfoWithRequestHost(request.getServerName(), service);
                    // For example, user "alice" without the ADMIN role keeps linkPage only on
                    // services whose userName is exactly "alice". This match is case-sensitive,
                    // unlike the case-insensitive owner test in isSharedWithOthers.
                    if (currentUser != null && (currentUser.isRole("ADMIN") || service.userName.equals(currentUser.name))) {
                        continue;
                    }
                    service.linkPage = null;
                }
            } else {
                for (ServiceInfo service : result.content) {
                    service.proxiedUrl = null;
                }
            }
        }
        return result;
    }

    @GET
    @Path("/shared")
    public Page<ServiceInfo> getSharedServiceInfos(@Context HttpServletRequest request) {
        ServiceSearchParameter serviceSearchParameter = UrlTool.buildServiceSearchParameter(request);
        serviceSearchParameter.currentUser = getCurrentUser();
        // The search is limited to services on which the current user holds READ permission.
        serviceSearchParameter.permissionType = IportalAuthorizeEntity.PermissionType.READ.toString();
        Page<ServiceInfo> result = serviceInfoComponent.getServiceInfos(serviceSearchParameter);
        // A null result, or one whose total is 0, is returned unchanged and does not go through
        // applyProxyVisibility.
        if ((result != null) && (result.total != 0)) {
            List<ServiceInfo> sharedServiceInfos = new ArrayList<>();
            for (ServiceInfo serviceInfo : result.content) {
                if (isSharedWithOthers(serviceInfo)) {
                    sharedServiceInfos.add(serviceInfo);
                }
            }
            // Builds a new page that keeps the original paging values but holds only the kept
            // services. For example, a page of 10 in which 3 belong to the caller and 2 are
            // readable by a guest keeps 5, so total becomes 5 and calculateTotalPage works from
            // that figure, not from the unfiltered total.
            Page<ServiceInfo> sharedServiceInfoPage = new Page<>();
            sharedServiceInfoPage.content = sharedServiceInfos;
            sharedServiceInfoPage.setSearchParameter(result.getSearchParameter());
            sharedServiceInfoPage.currentPage = result.currentPage;
            sharedServiceInfoPage.pageSize = result.pageSize;
            sharedServiceInfoPage.total = sharedServiceInfos.size();
            sharedServiceInfoPage.calculateTotalPage();
            return applyProxyVisibility(sharedServiceInfoPage, request);
        }
        return result;
    }

    private boolean isSharedWithOthers(ServiceInfo serviceInfo) {
        // the current user's own services are not counted
        if (StringUtils.equalsIgnoreCase(serviceInfo.userName, getCurrentUserName())) {
            return false;
        }

        // services a guest may read are not counted
        if (serviceInfoComponent.isPermitReadByServiceId(serviceInfo.id, createGuestUser())) {
            return false;
        }

        return true;
    }

    /**
     * A bare User named GUEST with no other fields set, used only as the subject of the
     * read-permission test in isSharedWithOthers.
     */
    private User createGuestUser() {
        User guestUser = new User();
        guestUser.name = "GUEST";
        return guestUser;
    }

    public ServicesContentResource() {
    }

    ServicesContentResource(ServiceInfoComponent serviceInfoComponent, TagComponent tagComponent) {
        this.serviceInfoComponent = serviceInfoComponent;
        this.tagComponent = tagComponent;
    }

}
