/*
 * Lists the web maps owned by the current user. The search parameter is built from the request and
 * restricted to the user's name. The resulting page has its placeholders replaced for the request.
 * Each map then gets authorization roles set and its thumbnail resolved against the
 * directory-services root URL. Anonymous callers get an empty Page.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class MapsContentResource extends IportalJaxrsResourceBase {
    @Autowired
    ViewerMapComponent viewerMapComponent;

    public MapsContentResource() {
    }

    MapsContentResource(ViewerMapComponent viewerMapComponent) {
        this.viewerMapComponent = viewerMapComponent;
    }

    @GET
    public Page<ViewerMap> getMyMaps(@Context HttpServletRequest request) {

        Page<ViewerMap> mapManagerPage = null;
        User currentUser = getCurrentUser();
        // Without a signed-in user no query runs, and the method returns an empty Page.
        if (currentUser != null) {
            MapSearchParameter mapParameter = UrlTool.buildMapSearchParameter(request);
            mapParameter.currentUser = currentUser;
            mapParameter.userNames = new String[]{currentUser.name};
            mapManagerPage = viewerMapComponent.getViewerMapsByUser(mapParameter);
            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            // The replacement returns a page that is assigned back, so the loop below works on
            // whatever page the placeholder step returns.
            mapManagerPage = placeholderUtils.replaceViewerMapPlaceholder(mapManagerPage, request);
            String iportalDsRootUrl = placeholderUtils.getDirectoryServicesRootURL(request);
            for (ViewerMap viewerMap : mapManagerPage.content) {
                IportalManagerUtil.setAuthorizeEntityRoles(viewerMap.authorizeSetting);
                // Thumbnails are resolved as MAP resources, using the root URL computed once
                // before the loop.
                viewerMap.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.MAP,
                        viewerMap.thumbnail, iportalDsRootUrl);
            }
        }
        return mapManagerPage != null ? mapManagerPage : new Page<ViewerMap>();
    }
}
