/*
 * Lists GPA models for the current user as a page, and hands per-model paths to
 * `IportalGPAModelResource`. `getGPAModels` builds search parameters from the request, attaches
 * the current user and runs the query. It then rewrites each returned thumbnail: first it expands
 * the directory-root placeholder, then it passes the result through `resolveThumbnail`. The `{id}`
 * locator returns the single injected per-model resource, which reads the id itself.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.GPAModelSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.GPAModelComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalGPAModelsResource extends IportalJaxrsResourceBase {

    @Autowired
    private GPAModelComponent gpaModelComponent;
    @Autowired
    IportalResourceComponent resourceComponent;
    /**
     * The initializer's instance is used only if injection does not replace it.
     */
    @Autowired
    private IportalGPAModelResource iportalGPAModelResource = new IportalGPAModelResource();

    public IportalGPAModelsResource() {

    }

    public IportalGPAModelsResource(GPAModelComponent gpaModelComponent, IportalResourceComponent resourceComponent, IportalGPAModelResource iportalGPAModelResource) {
        this.gpaModelComponent = gpaModelComponent;
        this.resourceComponent = resourceComponent;
        this.iportalGPAModelResource = iportalGPAModelResource;
    }

    @GET
    public Page<GPAModel> getGPAModels(@Context HttpServletRequest request) {
        GPAModelSearchParameter parameter = UrlTool.buildGPAModelSearchParameter(request);
        User currentUser = getCurrentUser();
        // The current user goes into the search parameters so the component can filter the results
        // by that user.
        parameter.currentUser = currentUser;
        Page<GPAModel> result = gpaModelComponent.selectGPAModels(parameter);
        PlaceholderUtils util = new PlaceholderUtils();
        // A null result is returned as-is, and an empty page skips the rewriting.
        if (result != null && CollectionUtils.isNotEmpty(result.content)) {
            String iportalDirectoyRootUrl = util.getDirectoryServicesRootURL(request);
            // The page content is cast through a raw `List` so it can be iterated as `GPAModel`.
            for (GPAModel model : (List<GPAModel>) (List) result.content) {
                // Placeholder expansion must run first, so that `resolveThumbnail` receives the
                // expanded value along with the same root URL.
                model.thumbnail = util.replaceStringByPlaceholder(model.thumbnail, "${iportalDirectoryServicesRootUrl}",
                        iportalDirectoyRootUrl);
                model.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.GPA_MODEL, model.thumbnail, iportalDirectoyRootUrl);
            }
        }
        return result;
    }

    @Path("/{id}")
    public IportalGPAModelResource getGPAModel() {
        return iportalGPAModelResource;
    }

}
