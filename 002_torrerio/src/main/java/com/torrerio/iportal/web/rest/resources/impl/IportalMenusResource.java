/*
 * Accepts a bulk PUT of menu entries and forwards {title} paths to IportalMenuResource. The PUT
 * body is rejected with 400 when it is missing or empty, or when any title is blank or repeated.
 * Each accepted entry's contentUrl is then turned back into placeholder form using the request.
 * The whole list is handed to IportalMenuInfoComponent, whose boolean result becomes the
 * MethodResult's success flag.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalMenuInfo;
import com.torrerio.iportal.web.components.IportalMenuInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.TypedResourceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalMenusResource extends IportalJaxrsResourceBase {

	private static final TypedResourceManager<IPortalResource> typedResourceManager =
			new TypedResourceManager<>(IPortalResource.class);

	@Autowired
	IportalMenuInfoComponent iportalMenuInfoComponent;
	@Autowired
	private IportalMenuResource iportalMenuResource = new IportalMenuResource();

	public IportalMenusResource(){}
	IportalMenusResource(IportalMenuInfoComponent iportalMenuInfoComponent){
		this.iportalMenuInfoComponent = iportalMenuInfoComponent;
	}

	@Logined
	@PUT
	public MethodResult updateMenuInfos(@Context HttpServletRequest request,IportalMenuInfo[] menuInfos) {
		// A missing body gets the "null" message, while an empty array falls through to
		// isValidMenuInfoList and gets the "illegal" message.
		if (menuInfos == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "menuInfos"));
		}
		if (!isValidMenuInfoList(Arrays.asList(menuInfos))) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "menuInfos"));
		}
		MethodResult methodResult = new MethodResult();
		// The loop edits the array elements in place, and Arrays.asList below wraps that same
		// array, so the component receives the rewritten URLs.
		for (IportalMenuInfo iportalMenuInfo : menuInfos) {
			//根据请求对象修改具体地址
			iportalMenuInfo.contentUrl = new PlaceholderUtils().replaceIportalMenusWithPlaceholder(iportalMenuInfo.contentUrl, request);
		}
		methodResult.setSucceed(iportalMenuInfoComponent.updateMenuInfos(Arrays.asList(menuInfos)));
		return methodResult;
	}

	/**
	 * Titles act as keys: the list must be non-empty, each title non-blank, and no two titles
	 * equal. Duplicates are found by size: titles [home, news, home] give a set of 2 against a
	 * list of 3, so the result is false. Comparison is exact, so "Home" and "home" count as
	 * different titles.
	 */
	private boolean isValidMenuInfoList(List<IportalMenuInfo> menuInfoList) {
		if (CollectionUtils.isEmpty(menuInfoList)) {
			return false;
		}
		Set<String> titleSet = new HashSet<>();
		for (IportalMenuInfo menuInfo : menuInfoList) {
			if (StringUtils.isBlank(menuInfo.title)) {
				return false;
			}
			titleSet.add(menuInfo.title);
		}
		if (menuInfoList.size() != titleSet.size()) {
			return false;
		}
		return true;
	}
	/**
	 * Sub-resource locator: having no HTTP method annotation, it hands requests under /{title} to
	 * the menu resource, which reads the title path parameter.
	 */
	@Path("/{title}")
	public IportalMenuResource getIportalMenuResource() {
		return iportalMenuResource;
	}
}
