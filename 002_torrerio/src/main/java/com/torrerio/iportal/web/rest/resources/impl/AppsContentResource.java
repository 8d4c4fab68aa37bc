/*
 * Lists the apps that belong to the calling user, as a page. Search options come from the request,
 * and the owner filter is forced to the current user. Placeholders in the results are filled in
 * and thumbnails resolved against the directory-services root URL. An anonymous caller gets an
 * empty page.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * iporal content 根目录下`apps`资源
 */
@JaxrsResource
public class AppsContentResource extends IportalJaxrsResourceBase {

    @Autowired
    IportalAppComponent iportalAppComponent;

    /**
     * Package-private constructor that takes the component directly instead of through field
     * injection.
     */
    AppsContentResource(IportalAppComponent iportalAppComponent) {
        this.iportalAppComponent = iportalAppComponent;
    }

    public AppsContentResource() {

    }

    /**
     * 获取当前用户的所有apps
     * @return page of app
     */
    @GET
    public Page<IportalApp> getMyApps(@Context HttpServletRequest hsr) {

        Page<IportalApp> page = null;
        User currentUser = getCurrentUser();
        // With no logged-in user, page stays null and an empty Page is returned.
        if (currentUser != null) {
            AppSearchParameter searchParameter = UrlTool.buildAppSearchParameter(hsr);
            searchParameter.currentUser = currentUser;
            // 只返回当前用户的数据
            searchParameter.userNames = new String[]{currentUser.name};
            page = this.iportalAppComponent.getAppsByUser(searchParameter);
            // Placeholder replacement runs first, and the same helper then gives the root URL used
            // to resolve thumbnails.
            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            placeholderUtils.replaceIportalAppsPlaceholder(page.content, hsr);
            String rootUrl = placeholderUtils.getDirectoryServicesRootURL(hsr);
            if (CollectionUtils.isNotEmpty(page.content)) {
                for (IportalApp app : page.content) {
                    app.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.APP, app.thumbnail, rootUrl);
                }
            }
            // The user was needed only for the query; clearing it keeps it out of the search
            // parameters echoed in the page.
            searchParameter.currentUser = null; // 不返回searchParameter中的currentUser数据
            page.setSearchParameter(searchParameter);

        }

        return page != null ? page : new Page();
    }




}
