/*
 * Base for the Restlet list resources of users, user groups, roles and URL rules, limited to GET,
 * PUT and POST. A PUT body is decoded as a list of strings and treated as a batch removal of those
 * entries. Any other body is decoded into the class of the current subject type. GET and POST both
 * go through `processRequest`. `getCustomVariableMap` adds the related users, groups or roles that
 * the page template needs for the subject type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.security.UrlRule;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;

// 用户、用户组、角色、URL规则列表资源的基类
public abstract class SecurityListResourceBase extends SecurityResourceBase {
	/**
	 * Message source for the validation errors raised by `checkRequestEntityObjectValid`.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.rest.SecurityResource");

	public SecurityListResourceBase(Context context, Request request,
			Response response) {
		super(context, request, response);
		// Any other HTTP method is outside the supported set.
		supportedOperations(new String[] { "GET", "PUT", "POST" });
	}
	
	@Override
	public Object getRequestEntityObject() throws HttpException {
		Object result = null;
		// The PUT decoder is chosen by the body's media type, and any decoding failure becomes a
		// 400 carrying the decoder's message.
		if (getRequest().getMethod().equals(Method.PUT)) {
			MediaType mediaType = getRequestEntityVariant().getMediaType();
			Decoder decoder = getAdaptedDecoder(mediaType);
			String inputStringContent = getRequest().getEntityAsText();
			try {
				result = decoder.toList(inputStringContent, String.class);
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
			}
		} else {
			// Non-PUT bodies are decoded into the class resolved from the subject type, e.g.
			// `Role` for the role list.
			Class<?> clazz = resolveSubjectClass(getSubjectType());
			result = getRequestEntityObject(clazz);
			
			if(result instanceof UrlRule){
				UrlRule urlRule = (UrlRule)result;
				// A URL rule posted without an id gets a UUID from the manager, so later lookups
				// by id have a value.
				if(urlRule.id == null){
					urlRule.id = getSecurityManager().generateUUID();
				}
			}
		}
		return result;
	}
	
	/**
	 * A null object, a non-list PUT body, or a body whose class does not fit the subject type each
	 * produce a message and then a 400. Subject types not listed here pass without a type check.
	 */
	public void checkRequestEntityObjectValid(Object object) {
		String errorMessage = null;
		if (object != null) {
			if (getRequest().getMethod().equals(Method.PUT)) {
				if (!(object instanceof List<?>)) {
					errorMessage = resourceManager
							.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG1);
				}
			} else {
				SubjectType subjectType = getSubjectType();
				if (SubjectType.ROLE.equals(subjectType) && !(object instanceof Role)) {
					errorMessage = resourceManager
							.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG2);
				} else if (SubjectType.USER.equals(subjectType)
						&& !(object instanceof User)) {
					errorMessage = resourceManager
							.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG3);
				} else if (SubjectType.USERGROUP.equals(subjectType)
								&& !(object instanceof UserGroup)) {
						errorMessage = resourceManager
								.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG_USREGROUP);
				} else if (SubjectType.URLRULE.equals(subjectType) && !(object instanceof UrlRule)) {
					errorMessage = resourceManager
							.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG4);
				}
			}
		} else {
			errorMessage = resourceManager
					.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG5);
		}
		if (errorMessage != null) {
			HttpException exception = new HttpException(errorMessage);
			exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw exception;
		}
	}

	@Override
	public PostResult createChild(Object object) throws HttpException {
		// The decoded object argument is not used; `processRequest` does the work, and its result
		// is cast to `PostResult`.
		return (PostResult) processRequest(Method.POST, true);
	}

	@Override
	public Object getResourceContent() {
		return processRequest(Method.GET, true);
	}

	@Override
	public boolean isUpdate() {
		// Reports an update whenever the list resource exists, which sends a PUT through `update`
		// and so into `removeResource`.
		return isResourceExist();
	}

	@Override
	public void update(Object object) {
		// 对列表进行PUT操作时，批量删除请求中指定的对象
		removeResource(object);
	}

	@Override
	public Map<String, Object> getCustomVariableMap() {
		Map<String, Object> map = super.getCustomVariableMap();
		Manager securityManager = getSecurityManager();
		// Without a security manager the base map is returned without any related lists.
		if (securityManager == null) {
			return map;
		}
		SubjectType subjectType = getSubjectType();
		if (SubjectType.USER.equals(subjectType)) {
			map.put("usergroups", getJsonValue(securityManager.getAllUserGroup()));
			map.put("roles", getJsonValue(securityManager.listRoles()));
		} else if (SubjectType.USERGROUP.equals(subjectType)) {
			map.put("users", getJsonValue(securityManager.listUsers()));
			map.put("roles", getJsonValue(securityManager.listRoles()));
		} else if (SubjectType.ROLE.equals(subjectType)) {
			// For the role list, user names come from the full listing, or from the
			// Portal-filtered one when the product is Portal.
			List<String> userList = securityManager.listUsers();
			//如果是Portal的情况
			if(ProductTypeUtil.isPortal()){
				userList = listPortalUsers(securityManager);
			}
			map.put("users", getJsonValue(userList));
			map.put("usergroups", getJsonValue(securityManager.listUserGroups()));
		}
		return map;
	}
	
	/**
	 * Portal 下按 ADMIN、PORTAL_VIEWER 条件列出用户
	 * @param securityManager
	 * @return
	 */
	private List<String> listPortalUsers(Manager securityManager) {
		String[] specialUsers = {"ADMIN", "PORTAL_VIEWER"};
		// Passes two null arguments and the names ADMIN and PORTAL_VIEWER to the manager's
		// three-argument `listUsers`.
		return securityManager.listUsers(null, null,Arrays.asList(specialUsers));
	}

}
