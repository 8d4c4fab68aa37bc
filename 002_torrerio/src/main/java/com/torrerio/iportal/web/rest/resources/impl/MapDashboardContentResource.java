/*
 * Lists the map dashboards owned by the current user. The search parameter is built from the
 * request and limited to the current user's name. Each dashboard in the page then gets its
 * authorization roles set, and placeholders in its thumbnail and content are rewritten with URLs
 * derived from the request. With no current user, or when no page results, an empty Page is
 * returned. A licence failure becomes a server error.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MapDashboardSearchParameter;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class MapDashboardContentResource extends IportalJaxrsResourceBase {
    @Autowired
    private MapDashboardComponent mapDashboardComponent;

    public MapDashboardContentResource() {
    }

    public MapDashboardContentResource(MapDashboardComponent mapDashboardComponent) {
        this.mapDashboardComponent = mapDashboardComponent;
    }

    @GET
    public Page<MapDashboard> getMyMapDashboards(@Context HttpServletRequest request) {
        User currentUser = getCurrentUser();
        MapDashboardSearchParameter mapDashboardSearchParamter = UrlTool.buildMapDashboardSearchParameter(request);
        // The user is attached before the null check, so an anonymous request carries null here
        // even though it is never queried.
        mapDashboardSearchParamter.currentUser = currentUser;
        Page<MapDashboard> mapDashboardPage = null;
        try {
            // Anonymous callers skip the query and fall through to the empty Page at the end.
            if (currentUser != null) {
                mapDashboardSearchParamter.userNames = new String[]{currentUser.name};
                mapDashboardPage = mapDashboardComponent.selectMapDashboards(mapDashboardSearchParamter);
                // Only the page's content is null-checked; a page with no content is returned
                // as-is without any rewriting.
                if (mapDashboardPage.content != null) {
                    PlaceholderUtils placeholderUtils = new PlaceholderUtils();
                    for (MapDashboard mapDashboard : mapDashboardPage.content) {

                        IportalManagerUtil.setAuthorizeEntityRoles(mapDashboard.authorizeSetting);

                        // The root URL is derived from the request and used to fill the
                        // directory-services placeholder below.
                        String iportalDsRootUrl = placeholderUtils.getDirectoryServicesRootURL(request);
                        // Only the literal ${iportalDirectoryServicesRootUrl} token in the
                        // thumbnail is substituted. The content instead goes through the general
                        // request-based placeholder replacement.
                        mapDashboard.thumbnail = placeholderUtils.replaceStringByPlaceholder(
                                mapDashboard.thumbnail, "${iportalDirectoryServicesRootUrl}",
                                iportalDsRootUrl);
                        mapDashboard.content = placeholderUtils.replacePlaceholder(mapDashboard.content, request);
                    }
                }
            }
        } catch (InvalidLicenseException e) {
            // InvalidLicenseException from the component is reported as a 500 carrying the
            // exception's message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        return mapDashboardPage != null ? mapDashboardPage : new Page<MapDashboard>();
    }
}
