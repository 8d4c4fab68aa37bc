/*
 * Exposes REST endpoints to list, create, read, delete and update credentials, each scoped to the
 * logged-in user. Every handler reads the current username from the base class and passes it to
 * the credential component, so lookups and writes are keyed on that user. Add and update share the
 * same body validation and per-user name-uniqueness check. The list and single-read endpoints mask
 * each credential before returning it.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialSearchParameter;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.CredentialUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

@JaxrsResource
public class CredentialsResource extends IportalJaxrsResourceBase {

	@GET
	@Logined
	public Page<Credential> getCredentials(@BeanValueProvider.Bean("credentialComponent") CredentialComponent credentialComponent,
			@Context HttpServletRequest request) {
		// The search parameter is built from the request first, then its username is overwritten,
		// so the filter targets the current user whatever the request carried.
		CredentialSearchParameter credentialSearchParameter = UrlTool.buildCredentialSearchParameter(request);
		String username = getCurrentUserName();
		credentialSearchParameter.username = username;
		Page credentials = credentialComponent.getCredentials(credentialSearchParameter);
		// A null page, or one with empty content, skips masking and is returned as is.
		if (credentials != null && CollectionUtils.isNotEmpty(credentials.content)) {
			// Page is raw, so its raw content list is cast to reach Credential. Each entry
			// is masked before the page is returned.
			for (Credential credential : (List<Credential>) credentials.content) {
				CredentialUtil.datamask(credential);
			}
		}
		return credentials;
	}

	@POST
	@Logined
	@ReturnMethodResult
	public Integer addCredential(@BeanValueProvider.Bean("credentialComponent") CredentialComponent credentialComponent,
			Credential credential) {
		// Validation runs before the name check so a null body gets a param-is-null 400 rather
		// than failing on credential.name.
		validateCredential(credential);
		String username = getCurrentUserName();
		// Names must be unique per user. An existing name for this user ends the request with a
		// 400 conflict message.
		assertCredentialNameAvailable(credentialComponent, username, credential.name);
		// The owner comes from the session and replaces any username sent in the body.
		credential.username = username;
		credentialComponent.addCredential(credential);
		// The id is read from the same object after addCredential, so it is whatever the component
		// left in that field.
		return credential.id;
	}

	@GET
	@Path("/{id}")
	@Logined
	public Credential getCredential(@BeanValueProvider.Bean("credentialComponent") CredentialComponent credentialComponent,
			@PathParam("id") Integer id) {
		String username = getCurrentUserName();
		// The lookup is keyed on both username and id. A null result becomes a 404 before masking
		// is reached.
		Credential credential = credentialComponent.getCredential(username, id);
		if (credential == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		CredentialUtil.datamask(credential);
		return credential;
	}

	@DELETE
	@Path("/{id}")
	@Logined
	@ReturnMethodResult
	public boolean deleteCredential(@BeanValueProvider.Bean("credentialComponent") CredentialComponent credentialComponent,
			@PathParam("id") Integer id) {
		String username = getCurrentUserName();
		// The component's boolean is returned directly; no 404 is raised here for a missing id.
		return credentialComponent.deleteCredential(username, id);
	}

	@PUT
	@Path("/{id}")
	@Logined
	@ReturnMethodResult
	public boolean updateCredential(@BeanValueProvider.Bean("credentialComponent") CredentialComponent credentialComponent,
			@PathParam("id") Integer id, Credential credential) {
		validateCredential(credential);
		String username = getCurrentUserName();
		// The stored record is loaded to compare type and name and to return 404 when absent.
		Credential old = credentialComponent.getCredential(username, id);
		if (old == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		// validateCredential has already rejected a null type, so equals is called on a non-null
		// value. Changing the type is refused with a 400.
		if (!credential.type.equals(old.type)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(IPortalResource.CREDENTIAL_TYPE_CANNOT_BE_CHANGED));
		}
		// The uniqueness check only runs when the name changes, so saving a credential under its
		// own name does not conflict with itself. StringUtils.equals also handles a null stored
		// name.
		if (!StringUtils.equals(old.name, credential.name)) {
			assertCredentialNameAvailable(credentialComponent, username, credential.name);
		}
		// The path id replaces any id in the body. Unlike add, the username is not set on the body
		// here.
		credential.id = id;
		return credentialComponent.updateCredential(credential);
	}

	/**
	 * Checks run in order: null body, null type, null config, then blank name; for example a name
	 * of "   " passes the first three and fails the last with a null-or-zero-length message.
	 */
	private static void validateCredential(Credential credential) {
		if (credential == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "credential"));
		}
		if (credential.type == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "credential.type"));
		}
		if (credential.config == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "credential.config"));
		}
		if (StringUtils.isBlank(credential.name)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "credential.name"));
		}
	}

	private static void assertCredentialNameAvailable(CredentialComponent credentialComponent, String username,
			String name) {
		// Throws a 400 when the component reports the name already exists for this user; otherwise
		// returns silently.
		if (credentialComponent.isCredentialExist(username, name)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resource.getMessage(IPortalResource.CREDENTIAL_NAME_CONFLICT));
		}
	}
}
