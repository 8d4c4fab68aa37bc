/*
 * Serves one menu entry by title as a JAX-RS resource. It looks the entry up through the injected
 * IportalMenuInfoComponent and answers 404 when nothing matches. Otherwise it rewrites
 * placeholders in the entry's contentUrl for the current request before returning it. It is
 * reached as the sub-resource that IportalMenusResource hands out for the {title} path.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalMenuInfo;
import com.torrerio.iportal.web.components.IportalMenuInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalMenuResource extends IportalJaxrsResourceBase {

	private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

	@Autowired
	IportalMenuInfoComponent iportalMenuInfoComponent;

	public IportalMenuResource(){}

	/**
	 * Lets the component be supplied directly instead of through field injection.
	 */
	public IportalMenuResource(IportalMenuInfoComponent iportalMenuInfoComponent){
		this.iportalMenuInfoComponent = iportalMenuInfoComponent;
	}
	IportalMenuInfo menuInfo = null;


	@GET
	public IportalMenuInfo getMenuInfo(@Context HttpServletRequest request, @PathParam("title") String title) {
		// The title comes from the {title} segment of the enclosing path.
		IportalMenuInfo menuInfo = iportalMenuInfoComponent.getMenuInfoByTitle(title);
		if (menuInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		//在此处将占位符替换为实际的值
		PlaceholderUtils utils = new PlaceholderUtils();
		// The returned object carries the address rewritten for this request, not the stored
		// placeholder form.
		menuInfo.contentUrl= utils.replaceIportalMenusPlaceholder(menuInfo.contentUrl, request);
		return menuInfo;
	}


}
