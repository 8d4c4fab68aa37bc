/*
 * Returns a page of the current user's recent resource operations. The search parameter is built
 * from the request and must carry an operationType. The operator is always set to the logged-in
 * user, so the request cannot choose whose records are read.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.OperatedResourceItem;
import com.torrerio.iportal.web.commontypes.OperatedResourceItemSearchParameter;
import com.torrerio.iportal.web.components.UserRecentResourceComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;

/**
 * 最近使用资源
 */
@JaxrsResource
public class RecentResources extends IportalJaxrsResourceBase {

	/**
	 * The component arrives as a method parameter marked with the bean name
	 * userRecentResourceComponent for BeanValueProvider, rather than as an injected field.
	 */
	@GET
	@Logined
	public Page<OperatedResourceItem> getResourceOperationRecords(@BeanValueProvider.Bean("userRecentResourceComponent") UserRecentResourceComponent userRecentResourceComponent,
																   @Context HttpServletRequest request) {
		OperatedResourceItemSearchParameter searchParameter = UrlTool.buildOperatedResourceItemSearchParameter(request);
		// A missing operationType fails with 400 before any lookup.
		if (searchParameter.operationType == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new Object[]{"operationType"}));
		}
		searchParameter.operator = getCurrentUserName();
		return userRecentResourceComponent.getResourceOperationRecords(searchParameter);
	}

}
