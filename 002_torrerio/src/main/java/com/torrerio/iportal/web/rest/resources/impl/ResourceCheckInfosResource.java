/*
 * Pages through resource review records. Search options are parsed from the request and may be
 * overridden by an objectType request attribute. When no explicit resource ids are given, the ids
 * specific to the chosen type are used instead. The page returned by CheckInfoComponent is then
 * converted item by item into CheckInfoContent.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.ResourceCheckInfo;
import com.torrerio.iportal.web.commontypes.CheckInfoContent;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;

import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 资源审核记录
 */
@JaxrsResource
public class ResourceCheckInfosResource {
	@Autowired
	CheckInfoComponent checkInfoComponent;

	@GET
	public Page<CheckInfoContent> getCheckInfos(@Context HttpServletRequest request) {

		CheckInfoSearchParameter searchParameter = UrlTool.buildCheckInfoParameter(request);
		Object typeObject = request.getAttribute("objectType");
		// Only an attribute that is already a CheckObjectType replaces the parsed type; anything
		// else, including null, is ignored.
		if (typeObject instanceof CheckInfoSearchParameter.CheckObjectType) {
			searchParameter.objectType = (CheckInfoSearchParameter.CheckObjectType) typeObject;
		}
		// Explicit resourceIds take precedence. Only when they are null or empty does MAP, SERVICE
		// or APP copy in mapIds, serviceIds or appIds respectively; other types leave them as they
		// are.
		if (searchParameter.objectType != null && ArrayUtils.isEmpty(searchParameter.resourceIds)) {
			switch (searchParameter.objectType) {
				case MAP:
					searchParameter.resourceIds = searchParameter.mapIds;
					break;
				case SERVICE:
					searchParameter.resourceIds = searchParameter.serviceIds;
					break;
				case APP:
					searchParameter.resourceIds = searchParameter.appIds;
					break;
				default:
					break;
			}
		}

		// 资源审核记录信息
		Page<ResourceCheckInfo> resourceCheckInfos = checkInfoComponent.getResourceCheckInfos(searchParameter);

		Page<CheckInfoContent> resultData = new Page<>();
		// A null page, or one with no content, yields a fresh Page with none of the source's
		// paging fields copied.
		if (resourceCheckInfos != null && CollectionUtils.isNotEmpty(resourceCheckInfos.content)) {
			resultData.currentPage = resourceCheckInfos.currentPage;
			resultData.pageSize = resourceCheckInfos.pageSize;
			resultData.total = resourceCheckInfos.total;
			resultData.totalPage = resourceCheckInfos.totalPage;
			resultData.setSearchParameter(resourceCheckInfos.getSearchParameter());
			resultData.content = resourceCheckInfos.content.stream().map(CheckInfoContent::new).collect(Collectors.toList());
		}
		return resultData;

	}
}
