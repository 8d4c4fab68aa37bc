/*
 * Exposes a per-user shared-directory tree over REST: GET lists one directory page by page, and
 * POST creates a child directory. Directory ids travel Base64-encoded and are decoded into paths
 * that must be the literal "default" or begin with the ${SHARED_DIR} placeholder, and must contain
 * no ".."; otherwise the request fails with 400. Listing also requires a signed-in non-guest user,
 * taken from the Shiro subject bound to the thread. Both operations delegate to
 * PersonalShareDirTreeComponent and map its exceptions to HTTP statuses.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.TreeResourceCatalogResponse;
import com.torrerio.iportal.web.commontypes.TreeResourceParameter;
import com.torrerio.iportal.web.commontypes.WebSFSCreateDirParam;
import com.torrerio.iportal.web.components.PersonalShareDirTreeComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

public class PersonalShareDirTreeResource {

	protected static TypedResourceManager<IPortalResource> resource = new TypedResourceManager<>(IPortalResource.class);
	protected static final LocLogger logger = LogUtil.getLocLogger(PersonalShareDirTreeResource.class, resource);

	/**
	 * Prefix that every accepted path other than "default" must start with.
	 */
	public static final String SHARED_DIR_PLACEHOLDER = "${SHARED_DIR}";
	public static final String DEFAULT = "default";

	@Autowired
	protected PersonalShareDirTreeComponent personalShareDirTreeComponent;

	/**
	 * Taken once per resource instance from the security Manager singleton; getCurrentUser uses it
	 * to look users up by name.
	 */
	protected Manager manager = Manager.getInstance();

	@Path("/{id}")
	@GET
	public TreeResourceCatalogResponse treeResourceCatalog(
			@QueryParam("currentPage") Integer currentPage,
			@QueryParam("pageSize") Integer pageSize,
			@QueryParam("keywords") String keywords,
			@PathParam("id") String base64ID,
			@QueryParam("orderType") @DefaultValue("DESC") SearchParameter.OrderType orderType) {

		// The id is decoded before the checks below, so the path rules apply to the decoded text
		// and not to the encoded form.
		TreeResourceParameter treeResourceParameter = getTreeResourceParameter(base64ID, currentPage, pageSize, keywords, orderType);
		if (StringUtils.isBlank(treeResourceParameter.id) ||
				(!treeResourceParameter.id.equals(DEFAULT) && !treeResourceParameter.id.startsWith(SHARED_DIR_PLACEHOLDER)) ||
				treeResourceParameter.id.contains("..")) {
			throw new HttpException(400, resource.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
		}
		// Non-positive paging values are replaced, so a pageSize of 0 becomes 100 and a
		// currentPage of -2 becomes 1.
		if (treeResourceParameter.searchParameter.pageSize <= 0) {
			treeResourceParameter.searchParameter.pageSize = 100;
		}
		if (treeResourceParameter.searchParameter.currentPage <= 0) {
			treeResourceParameter.searchParameter.currentPage = 1;
		}
		User currentUser = getCurrentUser();
		// An unresolved user, or the account named GUEST, gets 401.
		if (currentUser == null || "GUEST".equals(currentUser.name)) {
			throw new HttpException(401, resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
		}
		// IllegalArgumentException and IllegalStateException both become 400, the latter carrying
		// the component's own message. IOException is logged with the decoded path and reported as
		// 404.
		try {
			TreeResourceCatalogResponse treeResourceCatalogResponse = personalShareDirTreeComponent.listFilesByPath(currentUser.name, treeResourceParameter);
			// 返回最初传入方法的id
			treeResourceCatalogResponse.id = base64ID;
			return treeResourceCatalogResponse;
		} catch (IllegalArgumentException e) {
			throw new HttpException(400, resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL));
		} catch (IOException e) {
			logger.warn("Get personal share dir tree failed. The path is : " + treeResourceParameter.id, e);
			throw new HttpException(404, resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		} catch (IllegalStateException e) {
			throw new HttpException(400, e.getMessage());
		}
	}

	@POST
	@Path("/{id}")
	public MethodResult createDir(@PathParam("id") String id, WebSFSCreateDirParam webSFSCreateDirParam) {
		String realParentPath = new String(Base64.decodeBase64(id.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		// The parent id is always Base64-decoded here, unlike in the listing endpoint, so the
		// default root must arrive encoded as well. A missing request body, or a child path with
		// any ".." segment, is also rejected.
		if (StringUtils.isBlank(realParentPath) ||
				(!realParentPath.equals(DEFAULT) && !realParentPath.startsWith(SHARED_DIR_PLACEHOLDER)) ||
				realParentPath.contains("..") ||
				(webSFSCreateDirParam == null || containsParentSegment(webSFSCreateDirParam.child))) {
			throw new HttpException(400, resource.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
		}
		try {
			MethodResult methodResult = new MethodResult();
	 		String newDirID = personalShareDirTreeComponent.createDir(realParentPath, FilenameUtils.separatorsToUnix(webSFSCreateDirParam.child));
			// The component returns the new directory's path, which is encoded back to Base64 so
			// clients get an id in the same form they send.
			newDirID = new String(Base64.encodeBase64(newDirID.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
			methodResult.setNewResourceID(newDirID);
			methodResult.setSucceed(true);
			return methodResult;
		} catch (IOException e) {
			logger.warn("Failed to create dir. " + e.getMessage(), e);
			throw new HttpException(400, "Failed to create dir.");
		} catch (IllegalArgumentException e) {
			throw new HttpException(400, e.getMessage());
		}
	}

	/**
	 * Reports whether any segment of the path is exactly "..", after backslashes are turned into
	 * slashes and each segment is trimmed. For example, "a\ .. \b" gives true, "a..b" gives false,
	 * and null gives false.
	 */
	private static boolean containsParentSegment(String path) {
		if (path == null) {
			return false;
		}
		for (String segment : FilenameUtils.separatorsToUnix(path).split("/")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when no Shiro subject or principal is bound to the thread, or when the
	 * principal's name is empty. Otherwise it returns the Manager's user for that name, which may
	 * itself be null.
	 */
	protected User getCurrentUser() {
		User currentUser = null;
		String currentUserName = null;
		if (ThreadContext.getSubject() != null && ThreadContext.getSubject().getPrincipal() != null) {
			currentUserName = ThreadContext.getSubject().getPrincipal().toString();
		}
		if (StringUtils.isNotEmpty(currentUserName)) {
			currentUser = this.manager.getUser(currentUserName);
		}
		return currentUser;
	}

	/**
	 * Keeps "default" as given and Base64-decodes any other id. Page size and current page are set
	 * only when supplied. Keywords arrive as a JSON string array, so ["road","river"] becomes a
	 * two-element array.
	 */
	protected TreeResourceParameter getTreeResourceParameter(String base64ID, Integer currentPage, Integer pageSize,
														   String keywords, SearchParameter.OrderType orderType) {
		TreeResourceParameter treeResourceParameter = new TreeResourceParameter();
		if (DEFAULT.equals(base64ID)) {
			treeResourceParameter.id = base64ID;
		} else {
			treeResourceParameter.id = new String(Base64.decodeBase64(base64ID), StandardCharsets.UTF_8);
		}
		treeResourceParameter.searchParameter = new SearchParameter();
		if (pageSize != null) {
			treeResourceParameter.searchParameter.pageSize = pageSize;
		}
		if (currentPage != null) {
			treeResourceParameter.searchParameter.currentPage = currentPage;
		}
		if (StringUtils.isNotEmpty(keywords)) {
			treeResourceParameter.searchParameter.keywords = JSON.parseArray(keywords, String.class).toArray(new String[0]);
		}
		treeResourceParameter.searchParameter.orderType = orderType;
		return treeResourceParameter;
	}

}
