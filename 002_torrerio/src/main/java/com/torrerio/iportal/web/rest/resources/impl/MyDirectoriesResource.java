/*
 * Lists the current user's personal directories as a page. Search options come from the request,
 * but the creator and personal flag are then overwritten, so a caller can only page through their
 * own personal directories.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.components.DirectoryInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class MyDirectoriesResource extends IportalJaxrsResourceBase {

	@Autowired
	private DirectoryInfoComponent directoryComponent;

	@GET
	public Page<BasicDirInfo> getMyDirectories(@Context HttpServletRequest request) {
		DirectorySearchParameter dirSearchParameter = UrlTool.buildDirectorySearchParameter(request);
		String loginedUserName = getCurrentUserName();
		dirSearchParameter.dirCreator = loginedUserName;
		dirSearchParameter.isPersonal = true;
		Page<BasicDirInfo> directories = directoryComponent.getDirectories(dirSearchParameter);
		// A null page from the component becomes an empty Page, so the response is never null.
		return directories == null ? new Page<>() : directories;
	}
	
}
