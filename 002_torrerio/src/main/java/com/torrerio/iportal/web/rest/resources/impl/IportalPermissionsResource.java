/*
 * Returns the current user's highest permission on given resources, which the front end uses to
 * decide which modules to show. The GET endpoint reads one resource type and a list of ids from
 * the URL. The POST endpoint takes an array of type and id-list entries and needs the query
 * parameter method=GET. Both turn the ids into a set and pass them to getHighestPermissions, which
 * returns a map from Integer to permission string.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.HighestPermissionQueryEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

/** 获取资源的最高权限，供前台每个资源都需要调用权限进行模块显示 */
@JaxrsResource
public class IportalPermissionsResource extends IportalJaxrsResourceBase {

	private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
			IPortalResource.class);

	/**
	 * Names of the query parameters, also used in the missing-parameter error messages.
	 */
	private static final String RESOURCE_TYPE_KEY = "resourceType";
	private static final String RESOURCE_IDS_KEY = "resourceIds";
	private static final String METHOD_KEY = "method";

	@Autowired
	private IportalResourceComponent resourceComponent;

	public IportalPermissionsResource() {
		super();
	}

	/**
	 * Lets callers pass the component directly instead of autowiring.
	 */
	public IportalPermissionsResource(IportalResourceComponent resourceComponent) {
		super();
		this.resourceComponent = resourceComponent;
	}

	/** url后面带上资源类型 ResourceType：SERVICE, MAP, QUERY, ANALYST, MAP_STYLE, WEBAPP, STYLE,
	 * DATA,SCENE,DASHBOARD,NOTEBOOK 以及资源id 如：rest/permission?resourceType=service&resourceIds=1,2 */
	@GET
	@Path("/highestpermission")
	public Map<Integer, String> getHighestPermission(@Context HttpServletRequest httpRequest) {
		// 首先获取参数类型及参数值
		Map<String, String> parameterMap = UrlTool.buildUrlParameter(httpRequest);
		// 资源类型
		ResourceEntity.ResourceType resourceType = null;
		// 资源数组
		Integer[] resourceIds = null;
		// With no query parameters both values stay null, so the resourceType check below fails
		// first.
		if (parameterMap != null && parameterMap.size() > 0) {
			resourceType = UrlTool.parseParamValue(RESOURCE_TYPE_KEY, parameterMap, ResourceEntity.ResourceType.class, null);
			resourceIds = UrlTool.parseParamValue(RESOURCE_IDS_KEY, parameterMap, Integer[].class, null);
		}
		// 校验参数
		if (resourceType == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, RESOURCE_TYPE_KEY));
		}
		if (resourceIds == null || resourceIds.length == 0) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, RESOURCE_IDS_KEY));
		}
		// 将数组转为set集合
		Set<Integer> resourceIdSet = new HashSet<>();
		for (Integer resourceId : resourceIds) {
			resourceIdSet.add(resourceId);
		}
		return resourceComponent.getHighestPermissions(resourceType, getCurrentUser(), resourceIdSet);
	}

	/** 获取多种类型的多个资源的权限，使用POST请求，且需要传递method参数为get */
	@POST
	@Path("/highestpermission")
	public MethodResult getHighestPermissions(@Context HttpServletRequest httpRequest,
			HighestPermissionQueryEntity[] infoEntities) {
		// 校验获取参数
		if (infoEntities == null || infoEntities.length < 1) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
					IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "resoucePermissionInfos"));
		}
		Map<String, String> parameterMap = UrlTool.buildUrlParameter(httpRequest);
		// The method parameter is required and must equal "get" in any letter case; a missing
		// value is reported as null and any other value as illegal.
		if (parameterMap == null || !parameterMap.containsKey(METHOD_KEY)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, METHOD_KEY));
		}
		if (!"GET".equalsIgnoreCase(parameterMap.get(METHOD_KEY))) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, METHOD_KEY));
		}
		User currentUser = getCurrentUser();
		Map<String, Map<Integer, String>> resultPermissions = new HashMap<>();
		for (int i = 0; i < infoEntities.length; i++) {
			HighestPermissionQueryEntity entity = infoEntities[i];
			// Invalid entries are skipped without an error and do not appear in the result.
			if (entity == null || entity.resourceType == null || entity.resourceIds == null
					|| entity.resourceIds.length < 1) {
				continue;
			}
			// 构建需要查询的资源ID set集合
			Set<Integer> resourceIds = new HashSet<>();
			for (Integer resourceId : entity.resourceIds) {
				resourceIds.add(resourceId);
			}
			// Results are keyed by the type's name, so a later entry of the same type replaces an
			// earlier one.
			resultPermissions.put(entity.resourceType.toString(),
					resourceComponent.getHighestPermissions(entity.resourceType, currentUser, resourceIds));
		}
		MethodResult output = new MethodResult();
		// Succeeds even when every entry was skipped, in which case the result is an empty map.
		output.setSucceed(true);
		output.setCustomResult(resultPermissions);
		return output;
	}
}
