/*
 * Serves a GET listing of the current user's own insights workspaces as a page. The search
 * parameters are parsed from the request, and the search is then restricted to the caller's name.
 * Each returned workspace gets its authorization roles set and its placeholders replaced for this
 * request. Anonymous callers get an empty page, and a license failure becomes an HTTP 500.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceSearchParameter;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class InsightsWorkspacesContentResource extends IportalJaxrsResourceBase {

    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);

    /**
     * Injected by Spring when the no-argument constructor is used; the second constructor lets
     * callers supply it directly.
     */
    @Autowired
    private InsightsWorkspaceComponent insightsWorkspaceComponent;

    public InsightsWorkspacesContentResource() {

    }

    public InsightsWorkspacesContentResource(InsightsWorkspaceComponent insightsWorkspaceComponent) {
        super();
        this.insightsWorkspaceComponent = insightsWorkspaceComponent;
    }

    @GET
    public Page<InsightsWorkspace> getMyInsightsworkspace(@Context HttpServletRequest request) {
        User currentUser = getCurrentUser();
        InsightsWorkspaceSearchParameter searchParameter = UrlTool.insightsworkspaceSearchParameter(request);
        // Set before the null check, so the parameter carries the user even when no search runs.
        searchParameter.currentUser = currentUser;

        Page<InsightsWorkspace> insightsWorkspacePage = null;
        try {
            if (currentUser != null) {
                // Overrides any user names parsed from the request, so only the caller's own
                // workspaces are returned.
                searchParameter.userNames = new String[]{currentUser.name};
                insightsWorkspacePage = insightsWorkspaceComponent.selectInsightsWorkspaceByUser(searchParameter);
                if (insightsWorkspacePage.content != null) {
                    // Page content is untyped, hence the raw double cast to a workspace list.
                    for (InsightsWorkspace workspace : (List<InsightsWorkspace>) (List) insightsWorkspacePage.content) {
                        IportalManagerUtil.setAuthorizeEntityRoles(workspace.authorizeSetting);
                        // Replace the placeholders in the workspace.
                        PlaceholderUtils phuUtils = new PlaceholderUtils();
                        phuUtils.replaceInsightsWorkspacePlaceholder(workspace, request);
                    }
                }
            }
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        // When no search ran (anonymous caller), an empty Page is returned instead of null.
        return insightsWorkspacePage != null ? insightsWorkspacePage : new Page<InsightsWorkspace>();
    }

}
