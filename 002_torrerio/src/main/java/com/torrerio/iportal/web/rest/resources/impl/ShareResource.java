/*
 * Accepts a POST that lists the resources to share and how to change their share scope, and passes
 * it with the current user to ShareRelatedResComponent. The answer is a JSON object whose
 * shareFailedResource key holds the component's return value.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.ShareResParams;
import com.torrerio.iportal.web.components.ShareRelatedResComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class ShareResource extends IportalJaxrsResourceBase {

    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
            IPortalResource.class);

    @Autowired
    ShareRelatedResComponent shareRelatedResComponent;

    @Logined
    @POST
    public String shareItems(@Context HttpServletRequest request, ShareResParams shareResParams) {
        //检查json串是否包含的字段为null
        if (shareResParams == null || shareResParams.getNeedPriorityToShareResources() == null || shareResParams.getNeedUpdateShareScopeOfRes() == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        User currentUser = getCurrentUser();
        JSONObject jsonObject = new JSONObject();
        // fastjson serializes whatever updateResPermission returns under this single key, and the
        // object is sent back as a string.
        jsonObject.put("shareFailedResource", shareRelatedResComponent.updateResPermission(shareResParams, currentUser));

        return jsonObject.toJSONString();
    }
}
