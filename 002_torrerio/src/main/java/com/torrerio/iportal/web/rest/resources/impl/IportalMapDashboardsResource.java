/*
 * Serves the map dashboard collection over REST: listing, creating, batch deleting, batch
 * share-setting changes, and handing `/{id}` requests to a single-dashboard sub-resource. Requests
 * are parsed through UrlTool and passed to MapDashboardComponent or IportalResourceComponent, and
 * results are wrapped in MethodResult. Stored URLs are placeholder-based: creation swaps real URLs
 * for placeholders before saving, and listing swaps them back using the current request.
 * Operation-log entries are written only when the component reports success, and an
 * InvalidLicenseException from create or delete becomes a 500.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MapDashboardSearchParameter;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 地图看板资源
 */
@JaxrsResource
public class IportalMapDashboardsResource extends IportalJaxrsResourceBase {

	private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
			IPortalResource.class);
	/**
	 * Loads the message templates for operation-log entries, while resourceManager above supplies
	 * the localized error texts used in HttpException.
	 */
	private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
			"com.torrerio.iportal.web.rest.resources.IPortalResource");
	private static LocLogger logger = LogUtil.getOperationLocLogger(IportalMapDashboardsResource.class, operationResourceManager);

	@Autowired
	private MapDashboardComponent mapDashboardComponent;

	@Autowired
	IportalResourceComponent resourceComponent;

	/**
	 * Injection overwrites the inline instance when it runs; the inline value remains when the
	 * class is built through the constructors outside injection.
	 */
	@Autowired
	private IportalMapDashboardResource iportalMapDashboardResource = new IportalMapDashboardResource();

	public IportalMapDashboardsResource() {
		super();
	}

	/**
	 * Wires the components directly; resourceQuotaComponent is a field inherited from the base
	 * class, and iportalMapDashboardResource keeps its inline instance.
	 */
	public IportalMapDashboardsResource(MapDashboardComponent mapDashboardComponent,
			IportalResourceComponent resourceComponent,  ResourceQuotaComponent resourceQuotaComponent) {
		super();
		this.mapDashboardComponent = mapDashboardComponent;
		this.resourceComponent = resourceComponent;
		this.resourceQuotaComponent = resourceQuotaComponent;
	}

	/**
	 * 获取地图看板列表
	 */
	@GET
	public Page<MapDashboard> getMapDashboards(@Context HttpServletRequest request) {
		MapDashboardSearchParameter parameter = UrlTool.buildMapDashboardSearchParameter(request);
		// Attaches the caller so the component query runs in the context of the current user.
		parameter.currentUser = getCurrentUser();
		Page<MapDashboard> page = mapDashboardComponent.selectMapDashboards(parameter);

		PlaceholderUtils placeholderUtils = new PlaceholderUtils();
		// 替换内容中的占位符
		if(page != null && CollectionUtils.isNotEmpty(page.content)){
			// Computed once per request and reused for every dashboard in the page.
			String iportalDirectoryServicesRootUrl = placeholderUtils.getDirectoryServicesRootURL(request);
			for(MapDashboard mapDashboard : page.content){
				mapDashboard.content = placeholderUtils.replacePlaceholder(mapDashboard.content, request);
				// 替换缩略图的路径
				mapDashboard.thumbnail = placeholderUtils.replaceStringByPlaceholder(mapDashboard.thumbnail, "${iportalDirectoryServicesRootUrl}",
						iportalDirectoryServicesRootUrl);
				// Runs after the text substitution, so resolveThumbnail receives the
				// already-substituted thumbnail value.
				mapDashboard.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.MAP_DASHBOARD, mapDashboard.thumbnail, iportalDirectoryServicesRootUrl);
			}
		}
		return page;
	}

	/**
	 * 新建地图看板
	 */
	@POST
	@Logined
	@WebAppEditableCheck(PortalAppType.MAPDASHBOARD)
	public MethodResult createMapDashboard(@Context HttpServletRequest request, MapDashboard mapDashboard) {
		// The checks run in this order: null body, blank name, name length, tag length, then
		// quota. Each one throws before the dashboard is modified or stored.
		if (mapDashboard == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "mapDashboard"));
		}
		if (StringUtils.isBlank(mapDashboard.name)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "mapDashboard.name"));
		}
		IportalResourceUtil.checkResourceNameLength(mapDashboard.name);

		// 检查资源标签是否超长
		if (UrlTool.isTagLengthOverrun(mapDashboard.tags)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "mapDashboard"));
		}

		// 新建地图看板前检查用户资源额度
		User currentUser = getCurrentUser();

		// Asks for room for exactly one new map dashboard; a false result becomes a 403 with the
		// quota-used-up message.
		boolean checkedQuota = checkUserQuotaBeforeAddResource(currentUser.name, QuotaType.MAP_DASHBOARD, 1);
		if (!checkedQuota) {
			throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN,
					resourceManager.getMessage(IPortalResource.IPORTAL_RESOURCE_QUOTA_USED_UP));
		}

		// The owner is always the caller, replacing any userName sent in the body.
		mapDashboard.userName = currentUser.name;
		// 根据配置给所有用户添加地图看板的公开权限
		mapDashboard.authorizeSetting = IportalPermissionUtils.addAppPublicPermissionIfConfig(mapDashboard.authorizeSetting, PortalAppType.MAPDASHBOARD);
		// The configured public permission is added first, then the default permission for the
		// owner is added on top.
		mapDashboard.authorizeSetting = IportalPermissionUtils.addDefaultPermission(mapDashboard.authorizeSetting, currentUser.name);
		// Two separate clock reads, so createTime and updateTime can differ by a millisecond.
		mapDashboard.createTime = System.currentTimeMillis();
		mapDashboard.updateTime = System.currentTimeMillis();

		PlaceholderUtils placeholderUtils = new PlaceholderUtils();
		// 将真实路径替换为${iportalDirectoryServicesRootUrl}
		mapDashboard.thumbnail = placeholderUtils.replaceRealPathWithPlaceholder(request, mapDashboard.thumbnail);
		// Any visit count sent by the client is discarded.
		mapDashboard.visitCount = 0;
		if(mapDashboard.tags != null){
			// Strips the system "picked" tag, so a dashboard created here is never stored with it.
			mapDashboard.tags.remove("SYSTEM_TAG_PICKED");
		}
		// 保存时，将JSON内容中的url替换为占位符
		mapDashboard.content = placeholderUtils.replaceUrlInJsonContentToPlaceholder(request, mapDashboard.content);

		MethodResult methodResult = new MethodResult();
		try {
			// The id used below is read from the same object after a successful add, so the add
			// must populate it.
			boolean succeed = mapDashboardComponent.addMapDashboard(mapDashboard);
			if (succeed) {
				logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MAPDASHBOARDS_RESOURCE_POST, mapDashboard.id.toString())
						+ UrlTool.getOpeLogPostfix(request));
				methodResult.setNewResourceID(mapDashboard.id.toString());
				// The location is the resource URL joined directly to the new id, with no
				// separator added here.
				methodResult.setNewResourceLocation(getResourceURL(request) + methodResult.getNewResourceID());
				OperatedResourceUtil.recordOperatedResource(mapDashboard.userName, request.getHeader("Referer"), ResourceEntity.ResourceType.MAP_DASHBOARD,
						mapDashboard.id, OperationType.EDIT);
			}
			// A false result still returns normally, carrying succeed=false and the checkStatus
			// below.
			methodResult.setSucceed(succeed);
			Map<String, Object> customResult = new HashMap<>();
			// checkStatus is read from the object after the add and returned whether or not the
			// add succeeded.
			customResult.put("checkStatus", mapDashboard.checkStatus);
			methodResult.setCustomResult(customResult);
			return methodResult;
		} catch (InvalidLicenseException e) {
			// License failures become a 500 carrying the exception message.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
		}
	}

	/**
	 * 批量删除地图看板
	 */
	@DELETE
	@Logined
	public MethodResult deleteMapDashboards(@Context HttpServletRequest request) {
		List<Integer> ids = UrlTool.buildIdsList(request);
		// Covers both a null list and an empty list, answering 400.
		if (CollectionUtils.isEmpty(ids)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "Ids"));
		}

		User currentUser = getCurrentUser();

		MethodResult methodResult = new MethodResult();
		try {
			// Passes the caller with the ids and returns the component's boolean as the overall
			// outcome.
			boolean result = mapDashboardComponent.deleteMapDashboards(ids, currentUser);
			if (result) {
				// Ids are joined with commas for the log, for example [3, 7] gives "3,7".
				logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MAPDASHBOARDS_RESOURCE_DELETE, StringUtils.join(ids, ","))
						+ UrlTool.getOpeLogPostfix(request));
			}
			methodResult.setSucceed(result);
			return methodResult;
		} catch (InvalidLicenseException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
		}
	}

	/**
	 * 单个地图看板资源
	 */
	@Path("/{id}")
	public IportalMapDashboardResource getMapDashboard() {
		// Sub-resource locator with no HTTP method annotation: every `/{id}` request is delegated
		// to this one shared instance, whatever the id.
		return this.iportalMapDashboardResource;
	}

	/**
	 * 批量修改地图看板权限
	 */
	@PUT
	@Path("/sharesetting")
	@Logined
	public MethodResult updateMapDashboardSharesettings(@Context HttpServletRequest request, IportalAuthorizeSetting authorizeSetting) {
		// Validates the setting before any update is attempted.
		IportalResourceUtil.batchUpdateCheckParameter(authorizeSetting);
		// Uses the generic resource component with the MAP_DASHBOARD type, applying the given
		// entities to every listed id on behalf of the caller.
		boolean result = resourceComponent.updateShareSettings(ResourceEntity.ResourceType.MAP_DASHBOARD, authorizeSetting.ids, authorizeSetting.entities, getCurrentUser());
		if (result) {
			logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MAPDASHBOARDS_RESOURCE_SHARESETTING_PUT, StringUtils.join(authorizeSetting.ids, ","))
					+ UrlTool.getOpeLogPostfix(request));
		}
		// Unlike create and delete, no license exception is caught here; the result carries only
		// the success flag.
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(result);
		return methodResult;
	}
}
