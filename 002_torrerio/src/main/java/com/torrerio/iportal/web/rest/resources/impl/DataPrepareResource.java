/*
 * Exposes endpoints to upload a file, preview it and store it, all delegated to a shared
 * PreparatorydataComponent. Upload returns a result map; preview and storage take a sourceId from
 * the path. Every handler resolves the caller's user id from the Shiro subject on the current
 * thread, then through the security component. The component lives in a static field, so one
 * instance serves every resource object and SetPreparatorydataComponent swaps it for all of them.
 * Each handler wraps any exception into a 500 HttpException whose message starts with a fixed
 * prefix.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.preparatorydata.commontypes.DataImportParameter;
import com.torrerio.iportal.preparatorydata.commontypes.DataPreviewParameter;
import com.torrerio.iportal.preparatorydata.commontypes.PreviewResult;
import com.torrerio.iportal.preparatorydata.component.PreparatorydataComponent;
import com.torrerio.iportal.preparatorydata.component.impl.PreparatorydataComponentImpl;
import com.torrerio.iportal.preparatorydata.resource.PreparatorydataResource;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalUploadSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class DataPrepareResource {
	/**
	 * Supplies the message bundle for the localized logger below.
	 */
	private static TypedResourceManager<PreparatorydataResource> preparatorydataResourceManager = new TypedResourceManager<>(
			PreparatorydataResource.class);

	private static final LocLogger logger = LogUtil.getLocLogger(DataPrepareResource.class,
			preparatorydataResourceManager);
	/**
	 * Static and shared by every instance; starts as the default implementation until
	 * SetPreparatorydataComponent replaces it.
	 */
	private static PreparatorydataComponent preparatorydataComponent = new PreparatorydataComponentImpl();

	/**
	 * Filled by Spring injection under the no-argument constructor, or set directly by the
	 * two-argument constructor.
	 */
	@Autowired
	private IportalSecurityComponent iportalSecurityComponent;
	@Autowired
	private DataItemComponent dataItemComponent;

	public DataPrepareResource() {
		super();
	}

	public DataPrepareResource(IportalSecurityComponent iportalSecurityComponent, DataItemComponent dataItemComponent) {
		this.dataItemComponent = dataItemComponent;
		this.iportalSecurityComponent = iportalSecurityComponent;
	}

	/**
	 * Reassigns the static field, so instances already created also see the new component.
	 */
	public static void SetPreparatorydataComponent(PreparatorydataComponent component) {
		preparatorydataComponent = component;
	}

	@Path("/")
	@POST
	@Logined
	public Map<String, String> upload(@Context HttpServletRequest request) {
		try {
			// The global upload setting and the current user's capacity limit are both passed to
			// the component, which performs the upload itself.
			IportalUploadSetting iportalUploadSetting = IportalSettingManager.getInstance().getIportalSetting().uploadSetting;
			long maxCapacity = dataItemComponent.getUserDataCapacity(getCurrentUserName()).maxCapacity;
			Map<String, String> result = preparatorydataComponent.upload(iportalUploadSetting, getUserId(),
					maxCapacity, request);
			return result;
		} catch (Exception e1) {
			// Any exception, an HttpException raised inside included, is rewrapped as a 500
			// carrying "Failed to upload file. " plus the cause's message.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, "Failed to upload file. " + e1.getMessage(), e1);
		}
	}

	@Path("/{sourceId}/preview")
	@GET
	@Logined
	public PreviewResult preview(@Context HttpServletRequest request, @PathParam("sourceId") String sourceId,
			@QueryParam("size") @DefaultValue("20") Integer size, @QueryParam("separator") String separator,
			@QueryParam("fileEncoding") String fileEncoding, @QueryParam("firstRowIsHead") Boolean firstRowIsHead) {
		try {
			DataPreviewParameter dataPreviewParameter = createPreviewParameter(size, separator, fileEncoding,
					firstRowIsHead);
			// getUserId runs inside the try, so a failing user lookup also surfaces as a 500.
			return preparatorydataComponent.preview(getUserId(), request, sourceId, dataPreviewParameter);
		} catch (Exception e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, "Failed to preview file. " + e.getMessage(), e);
		}
	}

	/**
	 * Copies the query values unchanged, nulls included, into a new parameter object.
	 */
	private DataPreviewParameter createPreviewParameter(Integer size, String separator, String fileEncoding,
			Boolean firstRowIsHead) {
		DataPreviewParameter dataPreviewParameter = new DataPreviewParameter();
		dataPreviewParameter.size = size;
		dataPreviewParameter.separator = separator;
		dataPreviewParameter.fileEncoding = fileEncoding;
		dataPreviewParameter.firstRowIsHead = firstRowIsHead;
		return dataPreviewParameter;
	}

	@Path("/{sourceId}/storage")
	@POST
	@Logined
	public Response storage(@Context HttpServletRequest request, @PathParam("sourceId") String sourceId,
			DataImportParameter importParameter) {
		try {
			Object data = preparatorydataComponent.storage(getUserId(), request, sourceId, importParameter);
			// The component's result is serialized to a JSON string with fastjson and sent as an
			// explicit JSON body.
			return Response.ok(JSON.toJSONString(data), MediaType.APPLICATION_JSON).build();
		} catch (Exception e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, "Failed to storage file. " + e.getMessage(), e);
		}
	}

	/**
	 * 获得当前登录用户
	 */
	protected String getCurrentUserName() {
		String username = null;
		// Reads the Shiro subject bound to this thread; a missing subject or principal leaves the
		// name null.
		Subject subject = ThreadContext.getSubject();
		if (subject != null && subject.getPrincipal() != null) {
			username = subject.getPrincipal().toString();
		}
		return username;
	}

	protected String getUserId() {
		String userName = getCurrentUserName();
		// The name is passed on even when null; the security component decides the result.
		return iportalSecurityComponent.getUserIdByName(userName);
	}
}
