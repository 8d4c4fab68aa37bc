/*
 * Exposes REST endpoints that publish a home page configuration, preview it, save or cancel that
 * preview, and serve config script or style files from WEB-INF/config. Each endpoint delegates the
 * work to HomeConfigComponent and reports the boolean outcome in a MethodResult. The preview state
 * lives in two HTTP session attributes. preview sets both of them, savePreview and cancelPreview
 * remove both, and publish removes only the preview flag. publish, preview and savePreview write
 * an operation log line only when they succeed.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;
import com.torrerio.iportal.web.commontypes.Language;
import com.torrerio.iportal.web.components.HomeConfigComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.UrlpostfixMapping;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 首页配置
 */
@JaxrsResource
public class HomeConfigResource extends IportalJaxrsResourceBase {

	/**
	 * Session flag that preview sets to true; publish, savePreview and cancelPreview remove it
	 * when their component call succeeds.
	 */
	private static final String PREVIEW_ATTRIBUTE = "preview";

	/**
	 * Session key for the id of the config being previewed; only savePreview and cancelPreview
	 * remove it, publish leaves it in place.
	 */
	private static final String HOME_CONFIG_ID_ATTRIBUTE = "homeConfigId";

	/**
	 * Supplies the localized operation-log messages, and the logger below is bound to it.
	 */
	private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
	        "com.torrerio.iportal.web.rest.resources.IPortalResource");

	private static LocLogger logger = LogUtil.getOperationLocLogger(HomeConfigResource.class,
			HomeConfigResource.operationResourceManager);

	/**
	 * Supplies localized error messages for the 400 responses below.
	 */
	private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

	@Autowired
	HomeConfigComponent homeConfigComponent;

	public HomeConfigResource() {
	}

	/**
	 * Package-private constructor that takes the component directly instead of relying on field
	 * autowiring.
	 */
	HomeConfigResource(HomeConfigComponent homeConfigComponent) {

		this.homeConfigComponent = homeConfigComponent;

	}

	@POST
	@Path("/publish")
	public MethodResult publishConfig(@Context HttpServletRequest request, IportalHomeConfig config) {
		// A missing request body is rejected with 400 before the current user is looked up.
		if (config == null) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(
							IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalHomeConfig"));
		}

		User user = getCurrentUser();

		MethodResult result = new MethodResult();
		// The user name always comes from the logged-in user and overwrites any value sent by the
		// client.
		config.setUserName(user.name);

		// When publish returns false, the result is returned without being marked succeeded, and
		// nothing is logged.
		if (homeConfigComponent.publish(config)) {
			request.getSession().removeAttribute(PREVIEW_ATTRIBUTE);
			result.setSucceed(true);
			// The id is read from config after publish returns, so it is the id the component left
			// on the object.
			result.setNewResourceID(config.getId().toString());
		}
		// Only successful publishes are written to the operation log, with the request's log
		// postfix appended.
		if (result.isSucceed()) {
			logger.info(operationResourceManager.getMessage(
					IPortalResource.HOME_CONFIG_RESOURCE_PUBLISH_POST,
					config.getId().toString())
					+ UrlTool.getOpeLogPostfix(request));
		}
		return result;
	}

	@POST
	@Path("/preview")
	public MethodResult preiview(@Context HttpServletRequest request, IportalHomeConfig config) {
		// Unlike publish, the current user is looked up before the null check.
		User user = getCurrentUser();
		if (config == null) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(
							IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalHomeConfig"));
		}
		config.setUserName(user.name);
		MethodResult result = new MethodResult();
		if (homeConfigComponent.preview(config)) {
			// Storing the flag and the config id lets later requests in the same session see that
			// a preview is active and which config it uses.
			request.getSession().setAttribute(PREVIEW_ATTRIBUTE, true);
			request.getSession().setAttribute(HOME_CONFIG_ID_ATTRIBUTE, config.getId());
			result.setSucceed(true);
			result.setNewResourceID(config.getId().toString());
		}
		if (result.isSucceed()) {
			logger.info(operationResourceManager.getMessage(
					IPortalResource.HOME_CONFIG_RESOURCE_PREVIEW_POST,
					config.getId().toString())
					+ UrlTool.getOpeLogPostfix(request));
		}
		return result;
	}

	@PUT
	@Path("/preview/save")
	public MethodResult savePreview(@Context HttpServletRequest request, Integer configId) {
		// A missing config id is rejected with 400 before the component is called.
		if (configId == null) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(
							IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "configId"));
		}
		MethodResult result = new MethodResult();
		if (homeConfigComponent.savePreviewConfig(configId)) {
			// A successful save ends the preview, so both session attributes are cleared.
			request.getSession().removeAttribute(PREVIEW_ATTRIBUTE);
			request.getSession().removeAttribute(HOME_CONFIG_ID_ATTRIBUTE);
			result.setSucceed(true);
		}
		if (result.isSucceed()) {
			logger.info(operationResourceManager.getMessage(
					IPortalResource.HOME_CONFIG_RESOURCE_PREVIEW_SAVE_PUT,
					configId.toString())
					+ UrlTool.getOpeLogPostfix(request));
		}
		return result;
	}

	@GET
	@Path("/preview/cancel")
	@Produces(MediaType.APPLICATION_JSON)
	public MethodResult cancelPreview(@Context HttpServletRequest request) {
		// The language parameter is upper-cased and matched to a Language constant by name; a
		// missing or unmatched value gives null, which is passed to deletePreviewConfig as it is.
		Language language = EnumUtils.getEnum(Language.class,
				StringUtils.upperCase(request.getParameter("language")));
		MethodResult result = new MethodResult();
		if (homeConfigComponent.deletePreviewConfig(language)) {
			request.getSession().removeAttribute(PREVIEW_ATTRIBUTE);
			request.getSession().removeAttribute(HOME_CONFIG_ID_ATTRIBUTE);
			result.setSucceed(true);
		}
		// Unlike the other write endpoints, cancelling writes no operation log line.
		return result;
	}

	@GET
	@Path("/{configType}/{configFile}")
	@Produces({ "text/javascript", "application/javascript", "text/css" })
	public InputStream getHomeConfigJs(@PathParam("configType") String configType,
			@PathParam("configFile") String configFile, @Context HttpServletRequest request)
			throws FileNotFoundException {
		FileInputStream inputStream = null;
		// The file extension is the first postfix mapped from the Accept header, so the header's
		// order decides between script and style.
		List<String> postfixs = UrlpostfixMapping.getPostfixs(request.getHeader("Accept"));
		String postfix = postfixs.get(0);
		// FilenameUtils.getName keeps only the last path segment; for example "home" with postfix
		// "js" gives "home.js".
		String path = FilenameUtils.getName(configFile + "." + postfix);
		File configFolder = new File(Tool.getApplicationPath("./WEB-INF/config"), path);
		// A file that does not exist gives a null stream instead of an exception.
		if (configFolder.exists()) {
			inputStream = new FileInputStream(configFolder);
		}
		return inputStream;
	}

}
