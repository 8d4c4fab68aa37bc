/*
 * Serves one registered service, chosen by the "id" path parameter, as a JAX-RS sub-resource with
 * read, update, delete, state-toggle, map, scene and region-permission endpoints. Reads load the
 * stored ServiceInfo through ServiceInfoComponent, decide the caller's permission, resolve
 * placeholders against the request, and then remove addresses the caller may not see. Updates run
 * permission checks, then tag and credential checks, then either re-register the link through a
 * ServiceInfoAnalyzer or run online detection, and only then fill server-owned fields, move the
 * thumbnail, set the check status and persist. hasServicePermission is the shared gate for update,
 * offline, viewer-map and scene calls, and every successful state change writes one operation-log
 * entry.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRegisterException;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.SpatialPermission;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.commontypes.TokenAsQueryParamConfig;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.SpatialPermissionComponent;
import com.torrerio.iportal.web.dao.impl.webmap.ViewerMapAdapter;
import com.torrerio.iportal.web.dao.impl.webmap.ViewerMapV1Adapter;
import com.torrerio.iportal.web.proxy.GeoUtil;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalManagerProxyResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.rest.resources.IportalServiceResourceCommon;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.ArcgisRestServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.IPortalRestServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.LayerAnalyzerUtils;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzerGenerator;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.geotools.geojson.geom.GeometryJSON;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalServiceResource extends IportalJaxrsResourceBase implements IportalServiceResourceCommon {
  /**
   * Resolves the localized text for every HttpException thrown here, keyed by constants on
   * IPortalResource.
   */
  private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(IportalScenesResource.class, resourceManager);
  /**
   * Passed as the message argument when tags are too long, and as the category label when
   * thumbnails are copied or deleted.
   */
  private static final String serviceLabel = "service";
  /**
   * Operation-log messages come from the same bundle; each success entry gets the request postfix
   * from UrlTool.getOpeLogPostfix.
   */
  private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
  private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalServiceResource.class, operationResourceManager);

  @Autowired
  ServiceInfoComponent serviceInfoComponent;
  @Autowired
  DepartmentComponent department;
  @Autowired
  CheckInfoComponent checkInfoComponent;
  @Autowired
  DataItemComponent dataItemComponent;
  @Autowired
  IportalResourceComponent resourceComponent;
  @Autowired
  SpatialPermissionComponent spatialPermissionComponent;
  @Autowired
  private CredentialComponent credentialComponent;
  @Autowired
  private DataPublisher dataPublisher;
  /**
   * Handed out by getRegionPermissionsResource only after the caller passes the owner-or-admin
   * check.
   */
  @Autowired
  private IportalServiceRegionPermissionsResource regionPermissionsResource = new IportalServiceRegionPermissionsResource();
  /**
   * Not required, so this may stay null; getiPortalManagerProxyResource then returns null.
   */
  @Autowired(required = false)
  IPortalManagerProxyResource iPortalManagerProxyResource;

  public IportalServiceResource() {
  }

  /**
   * Wires six components directly without injection; department, dataPublisher and
   * iPortalManagerProxyResource stay null, so code paths that read them need those fields set some
   * other way.
   */
  IportalServiceResource(ServiceInfoComponent serviceInfoComponent, CheckInfoComponent checkInfoComponent, DataItemComponent dataItemComponent, IportalResourceComponent resourceComponent, SpatialPermissionComponent spatialPermissionComponent, CredentialComponent credentialComponent) {
    this.serviceInfoComponent = serviceInfoComponent;
    this.checkInfoComponent = checkInfoComponent;
    this.dataItemComponent = dataItemComponent;
    this.resourceComponent = resourceComponent;
    this.spatialPermissionComponent = spatialPermissionComponent;
    this.credentialComponent = credentialComponent;
  }

  /**
   * Returns the service after three gates: a null id gives 400, a missing record gives 404, and no
   * final permission gives 409. The result then has placeholders resolved and restricted fields
   * removed according to the caller's rights and the proxy setting.
   */
  @GET
  public ServiceInfo getServiceInfo(@Context HttpServletRequest request, @PathParam("id") Integer serviceId) {
    validateServiceId(serviceId);
    ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(serviceId);
    if (serviceInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
    }

    User currentUser = getCurrentUser();
    // Combines owner, check status and the current user into the highest permission name; null
    // means the user may not see this service at all.
    String permission = IportalPermissionUtils.calcFinalHighestPermission(ResourceEntity.ResourceType.SERVICE, serviceId, serviceInfo.userName, serviceInfo.checkStatus, currentUser, resourceComponent);
    if (permission == null) {
      throw new HttpException(Status.CLIENT_ERROR_CONFLICT, resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
    }

    // A new PlaceholderUtils is created per request because its results depend on the request; a
    // null result from the replacement is reported as not found.
    PlaceholderUtils placeholderUtils = new PlaceholderUtils();
    ServiceInfo serviceInfoReplaced = placeholderUtils.replaceServiceInfoPlaceholder(serviceInfo,request);
    if(serviceInfoReplaced == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
              resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
    }
    // Callers with only SEARCH permission who also cannot manage the service still get its
    // metadata, but every address is removed: linkPage, each map URL and thumbnail, and each scene
    // URL.
    if (PermissionType.SEARCH.name().equals(permission) && !serviceInfoComponent.isPermitManageByUser(serviceInfoReplaced.id, currentUser)) {
      serviceInfoReplaced.linkPage = null;
      if (CollectionUtils.isNotEmpty(serviceInfoReplaced.mapInfos)) {
        for (MapInfo mapInfo : serviceInfoReplaced.mapInfos) {
          mapInfo.mapUrl = null;
          mapInfo.mapThumbnail = null;
        }
      }
      if (CollectionUtils.isNotEmpty(serviceInfoReplaced.scenes)) {
        for (ServiceSceneInfo serviceSceneInfo : serviceInfoReplaced.scenes) {
          serviceSceneInfo.sceneUrl = null;
        }
      }
    }

    // The stored thumbnail may be relative, so it is resolved against the directory-services root
    // URL taken from this request.
    serviceInfoReplaced.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.SERVICE, serviceInfoReplaced.thumbnail, placeholderUtils.getDirectoryServicesRootURL(request));

    // When proxying is off, or no proxy setting exists, proxiedUrl is removed; otherwise the
    // proxied-URL state is refreshed before the URL is rewritten for the host the client called.
    IportalServiceProxy serviceProxy = settingManager.getIportalSetting().serviceProxy;
    if (serviceProxy == null || !serviceProxy.enable) {
      serviceInfoReplaced.proxiedUrl = null;
    } else {
      ServiceProxiedUrlUtils.getInstance().ensureProxiedUrlUpdated();
      ServiceProxiedUrlUtils.updataServiceInfoWithRequestHost(request.getServerName(), serviceInfoReplaced);
      // With the proxy on, data-item services never expose linkPage. For other services, only an
      // ADMIN or the owner keeps linkPage and tokenRefreshUrl; a guest (null user) loses both.
      if (serviceInfoReplaced.isDataItemService) {
        serviceInfoReplaced.linkPage = null;
      } else if (currentUser == null || (!currentUser.isRole("ADMIN") && !currentUser.name.equals(serviceInfoReplaced.userName))) {
        serviceInfoReplaced.linkPage = null;
        serviceInfoReplaced.tokenRefreshUrl = null;
      }
    }
    return serviceInfoReplaced;
  }

  /**
   * Only null is rejected (400 naming "serviceId"); any integer passes and is looked up by the
   * caller.
   */
  private void validateServiceId(Integer serviceId) {
    if (serviceId == null) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceId"));
    }
  }

  /**
   * Maps a stored type to the family used to pick an analyzer. Worked examples: MAP gives
   * SUPERMAP_REST; null gives SUPERMAP_REST; any type whose name starts with "ARCGIS_REST" gives
   * ARCGIS_REST, since the prefix test runs before the switch; OTHERS is not listed and is
   * returned unchanged.
   */
  protected SourceType conjectureOrigionResourceType(SourceType type) {
    if (type != null) {
      if (type.name().startsWith(SourceType.ARCGIS_REST.name())) {
        return SourceType.ARCGIS_REST;
      }
      switch (type) {
        case DATA:
        case DATASET:
        case MAP:
        case SINGLE_MAP:
        case VECTOR_MAP:
        case REALSPACE:
        case REALSPACE_DATASET:
        case REALSPACE_SCENE:
        case SINGLE_VECTOR_MAP:
        case SPATIALANALYST:
        case TRAFFICTRANSFERANALYST:
        case TRANSPORTATIONANALYST:
        case COMPONENTSET:
        case PLOT:
        case ADDRESSMATCH:
        case BIGDATACATALOG:
        case SPATIALPROCESSING:
        case SUPERMAP_REST:
        case IMAGE: {
          return SourceType.SUPERMAP_REST;
        }
        default: {
          return type;
        }
      }
    } else {
      return SourceType.SUPERMAP_REST;
    }
  }


  /**
   * Validation order matters. Existence and both permission checks run before the body is
   * examined, so an unauthorized caller gets 401 or 409 even with an empty body. Tag, credential
   * and link checks run next, and all of them run before any field is overwritten or the thumbnail
   * file is moved.
   */
  @Logined
  @PUT
  public MethodResult updateServiceInfo(@Context HttpServletRequest request, @PathParam("id") Integer serviceId, ServiceInfo serviceInfo) {
    validateServiceId(serviceId);
    User currentUser = getCurrentUser();
    ServiceInfo serviceInfoBefore = serviceInfoComponent.getServiceInfoById(serviceId);
    if (serviceInfoBefore == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
    }
    // The first gate accepts direct READWRITE on the service, or the update/delete manager
    // permission limited by department.
    if (!hasServicePermission(serviceId, currentUser, serviceInfoBefore.userName, PermissionType.READWRITE, "portal:admin:updateDeleteServices")) {
      throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
    }

    if (serviceInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceInfo"));
    }
    // The second gate uses the final permission, which also weighs the stored check status;
    // READWRITE or DELETE is required, otherwise 409.
    if(!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceEntity.ResourceType.SERVICE, serviceId, serviceInfoBefore.userName, serviceInfoBefore.checkStatus, currentUser, resourceComponent, PermissionType.READWRITE.name(), PermissionType.DELETE.name())) {
      throw new HttpException(Status.CLIENT_ERROR_CONFLICT, resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
    }

    // 验证标签长度
    if (UrlTool.isTagLengthOverrun(serviceInfo.tags)) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, serviceLabel));
    }
    // 处理置灰的标签：置灰的标签不允许修改
    if (CollectionUtils.isNotEmpty(serviceInfoBefore.tags) && serviceInfoBefore.tags.contains("SYSTEM_TAG_JDBC_DATA")) {
      serviceInfo.linkPage = null;
      if (CollectionUtils.isEmpty(serviceInfo.tags) || !serviceInfo.tags.contains("SYSTEM_TAG_JDBC_DATA")) {
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.NOT_ALLOW_MODIFY_SYSTEM_TAG));
      }
    }

    // The credential must exist and belong to the service owner, not to the caller. For example,
    // an admin editing user a's service must pick one of a's credentials.
    Credential credential = null;
    if (serviceInfo.credentialId != null) {
      // check credentialId
      credential = credentialComponent.getCredential(serviceInfo.credentialId);
      if (credential == null || !StringUtils.equals(serviceInfoBefore.userName, credential.username)) {
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ASSOCIATED_CREDENTIAL_DOES_NOT_EXIST));
      }
    }

    // The client cannot change the type; it is copied from the stored record, and only
    // checkServiceRegistration may adjust it afterwards.
    serviceInfo.type = serviceInfoBefore.type;
    // An empty title falls back to the citation title in the metadata. The body is expected to
    // carry metadata, because it is read here and again when the description is set.
    if (StringUtils.isEmpty(serviceInfo.resTitle) &&
            serviceInfo.metadata.getDataIdInfo() != null &&
            serviceInfo.metadata.getDataIdInfo().getDataIdent() != null &&
            serviceInfo.metadata.getDataIdInfo().getDataIdent().getIdCitation() != null &&
            StringUtils.isNotBlank(serviceInfo.metadata.getDataIdInfo().getDataIdent().getIdCitation().getResTitle())) {
      serviceInfo.setResTitle(serviceInfo.metadata.getDataIdInfo().getDataIdent().getIdCitation().getResTitle());
    }
    // A non-empty linkPage triggers full re-registration and then removes the credential's query
    // parameter from the link. Otherwise online detection runs for OTHERS services with detection
    // enabled when detection was disabled before or the detection URL changed to a new non-empty
    // value. For example, going from disabled=true to disabled=false triggers detection even when
    // the URL is the same.
    if (StringUtils.isNotEmpty(serviceInfo.linkPage)) {
      checkServiceRegistration(request, serviceInfo, serviceInfoBefore);
      removeQueryParamOfCredential(serviceInfo, credential);
    } else if (serviceInfo.type == SourceType.OTHERS && !serviceInfo.disableOnlineDetection && (serviceInfoBefore.disableOnlineDetection ||
            (!serviceInfoBefore.disableOnlineDetection && StringUtils.isNotEmpty(serviceInfo.onlineDetectionUrl)
                    && !serviceInfo.onlineDetectionUrl.equals(serviceInfoBefore.onlineDetectionUrl)))) {
      // This branch is reached only with an empty linkPage, so it always takes the stored
      // linkPage; the detection URL falls back to the stored one only when the body's is empty.
      serviceInfo.linkPage = StringUtils.isEmpty(serviceInfo.linkPage) ? serviceInfoBefore.linkPage : serviceInfo.linkPage;
      serviceInfo.onlineDetectionUrl = StringUtils.isEmpty(serviceInfo.onlineDetectionUrl) ? serviceInfoBefore.onlineDetectionUrl : serviceInfo.onlineDetectionUrl;
      ServiceInfoAnalyzer generate = ServiceInfoAnalyzerGenerator.getInstance().generate(serviceInfo);
      List<String> requestCookies = UrlTool.getRequestCookies(request);
      // Only the first request cookie is forwarded to the detection request.
      String cookieValue = CollectionUtils.isNotEmpty(requestCookies) ? requestCookies.get(0) : null;
      try {
        onlineDetection(serviceInfo, generate, serviceInfo.linkPage, cookieValue);
      } catch (ServiceRegisterException e) {
        // handleRegisterException always throws, so a failed detection aborts the update before
        // anything is stored.
        handleRegisterException(e);
      }
    }

    // The id and owner are forced from the path and the stored record, whatever the body contains.
    serviceInfo.setId(serviceId);
    serviceInfo.setUserName(serviceInfoBefore.userName);
    IportalResourceUtil.checkResourceNameLength(serviceInfo.resTitle);
    // The description is always overwritten with the metadata abstract.
    serviceInfo.setDescription(serviceInfo.getMetadata().getDataIdInfo().getDataIdent().getIdAbs());
    // 添加默认权限
    serviceInfo.authorizeSetting = IportalPermissionUtils.addDefaultPermission(serviceInfo.authorizeSetting, serviceInfoBefore.userName);
    serviceInfo.updateTime = System.currentTimeMillis();
    // Keeps the submitted thumbnail path so it can be deleted after a successful copy.
    String originalThumbnail=serviceInfo.thumbnail;
    // 将缩略图从临时文件里面复制到指定的路径
    String newThumbnail = IportalResourceUtil.copyThumbnailToSettledPlace(serviceInfo.thumbnail, serviceId,IportalServiceResource.serviceLabel);
    if (StringUtils.isNotBlank(newThumbnail)) {
      serviceInfo.thumbnail = newThumbnail;
      // 给原缩略图地址加上标识
      serviceInfoBefore.thumbnail = serviceInfoBefore.thumbnail + "old";
    } else {
      // 没有复制新缩略图时沿用原缩略图
      serviceInfo.thumbnail = serviceInfoBefore.thumbnail;
    }
    // 需要审核且未通过审核规则时设置为LOCKED，否则设置为SUCCESSFUL
    serviceInfo.checkStatus = !IportalResourceCheckUtil.isResourceNeedCheck(ResourceEntity.ResourceType.SERVICE) || IportalResourceCheckUtil.passServiceCheckRules(serviceInfo, serviceInfoBefore) ? CheckStatus.SUCCESSFUL : CheckStatus.LOCKED;
    // Picked tags are processed with the same manager permission string used for the update check.
    serviceInfo.tags = dealWithPickedTags(TagType.SERVICE, serviceId, serviceInfo.tags, "portal:admin:updateDeleteServices");

    PlaceholderUtils placeholderUtils = new PlaceholderUtils();
    // Rewrites serviceInfo against the request with PlaceholderUtils before storage;
    // getServiceInfo applies replaceServiceInfoPlaceholder when reading it back.
    placeholderUtils.replaceServiceInfoWithPlaceholder(request,serviceInfo);
    boolean succeed = serviceInfoComponent.updateServiceInfo(serviceId, serviceInfo, currentUser);
    // Linked records are renamed only when the update succeeded and the title actually changed.
    if(succeed && !StringUtils.equals(serviceInfoBefore.getResTitle(), serviceInfo.getResTitle())){
      serviceInfoComponent.updateRecordsServiceName(serviceId,serviceInfo.getResTitle());
    }
    //删除原图片
    if (StringUtils.isNotBlank(newThumbnail)) {
      IportalResourceUtil.deleteOldThumbnail(originalThumbnail, serviceId,IportalServiceResource.serviceLabel);
    }

    MethodResult methodResult = new MethodResult();
    methodResult.setSucceed(succeed);
    // The caller gets the resulting check status, so it can tell whether the edit left the service
    // LOCKED.
    Map map = new HashMap();
    map.put("checkStatus", serviceInfo.checkStatus);  // 在自定义返回值中返回审核状态
    methodResult.setCustomResult(map);
    if (succeed) {
      operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SERVICE_RESOURCE_PUT, serviceId.toString()) + UrlTool.getOpeLogPostfix(request));
    }
    return methodResult;
  }

  /**
   * Re-validates a changed link and mutates serviceInfo. It derives the analyzer family from the
   * stored type, checks that the link answers (with the credential applied), enforces that the
   * link is unique per owner when it changed, requires the analyzer's detected type to match the
   * stored type, and finally replaces the map list.
   */
  private void checkServiceRegistration(@Context HttpServletRequest request, ServiceInfo serviceInfo, ServiceInfo serviceInfoBefore) {
    // 根据之前的类型推断更改地址后的实际类型，做校验
    serviceInfo.type = conjectureOrigionResourceType(serviceInfoBefore.type);
    ServiceInfoAnalyzer generate = ServiceInfoAnalyzerGenerator.getInstance().generate(serviceInfo);
    List<String> cookies = UrlTool.getRequestCookies(request);
    String cookieValue = CollectionUtils.isNotEmpty(cookies) ? cookies.get(0) : null;
    try {
      // if credentialId specified, generate finalRestUrl
      AtomicReference<String> finalRestUrl = new AtomicReference<>(serviceInfo.linkPage);
      Optional.ofNullable(serviceInfo.credentialId).ifPresent(id -> {
        Credential credential = credentialComponent.getCredential(id);
        String requestUrl = UrlTool.buildRequestUrlWithCredential(finalRestUrl.get(), credential);
        finalRestUrl.set(requestUrl);
      });
      onlineDetection(serviceInfo, generate, finalRestUrl.get(), cookieValue);
    } catch (ServiceRegisterException e) {
      handleRegisterException(e);
    }
    // 该地址必须在系统内唯一，当地址没变，地址可以重复使用
    AtomicBoolean registered = new AtomicBoolean(false);
    // The uniqueness lookup is skipped when the link is unchanged, so re-saving a service with its
    // own address is allowed; the lookup is scoped to the owner's name.
    ActionOnCondition.of(!serviceInfo.linkPage.equals(serviceInfoBefore.linkPage))
            .ifTrue(() -> {
              registered.set(serviceInfoComponent.isRegistered(serviceInfo.linkPage, serviceInfoBefore.userName));
            });
    if (registered.get()) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICE_ALREADYREGISTER));
    }
    // For this analyzer the detected type must equal the stored type. For example, stored MAP and
    // a new link detected as a different type gives 400. The scenes are then re-parsed from the
    // link.
    if (generate instanceof IPortalRestServiceInfoAnalyzer) {
      IPortalRestServiceInfoAnalyzer iPortalRestServiceInfoAnalyzer = (IPortalRestServiceInfoAnalyzer) generate;
      if (iPortalRestServiceInfoAnalyzer.getRestSourceType() != serviceInfoBefore.type) {
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_SERVICE_RESOURCE_TYPE_DIFFERENT));
      }
      serviceInfo.setType(serviceInfoBefore.type);
      serviceInfo.scenes = iPortalRestServiceInfoAnalyzer.parseServiceScenes();
    }
    checkArcGisRestServiceUrl(generate, serviceInfo, serviceInfoBefore);
    // Map infos are replaced by what the analyzer parses, whichever analyzer was chosen.
    serviceInfo.setMapInfos(generate.parseMapInfos());
  }

  /**
   * 连接网址为“ArcGISRESTService”服务的类型进行对比，检验是否修改前后是否是同一服务类型
   */
  protected void checkArcGisRestServiceUrl(ServiceInfoAnalyzer serviceAnalyzer, ServiceInfo serviceInfo, ServiceInfo infoBefore) {
    // Other analyzer kinds pass through without checks or type change.
    if (serviceAnalyzer instanceof ArcgisRestServiceInfoAnalyzer) {
      ArcgisRestServiceInfoAnalyzer arcgisRestServiceInfoAnalyzer = (ArcgisRestServiceInfoAnalyzer) serviceAnalyzer;
      if (arcgisRestServiceInfoAnalyzer.getRestSourceType() != infoBefore.type){
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_SERVICE_RESOURCE_TYPE_DIFFERENT));
      }
      serviceInfo.setType(infoBefore.type);
    }
  }

  /**
   * Never returns normally: UNAVAILABLE and ILLEGAL map to localized 400 messages, and any other
   * error type reuses the exception's own message.
   */
  private void handleRegisterException(ServiceRegisterException e) {
    switch (e.getErrorType()) {
      case UNAVAILABLE:
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_UNAVAILABLE), e);
      case ILLEGAL:
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_ILLEGAL), e);
      default:
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
    }
  }

  /**
   * True if the component grants the permission directly. Otherwise the Shiro subject must hold
   * managerPermission, and when departments are enabled the owner must be among the users the
   * current user can manage. Any missing settings level leaves departments disabled. Example: a
   * manager with the permission, departments on, and the owner outside the list gives false.
   */
  private boolean hasServicePermission(Integer serviceId, User currentUser, String owner, PermissionType permission, String managerPermission) {
    if (serviceInfoComponent.hasPermission(serviceId, currentUser, permission)) {
      return true;
    }
    Subject subject = ThreadContext.getSubject();
    boolean departmentEnable = false;
    if (settingManager!=null&&settingManager.getIportalSetting() != null && settingManager.getIportalSetting().departmentSetting != null) {
      departmentEnable = settingManager.getIportalSetting().departmentSetting.enable;
    }
    return subject.isPermitted(managerPermission) && (!departmentEnable || IportalManagerUtil.getCanManagedUserNames(department, currentUser.name).contains(owner));
  }

  @Logined
  @DELETE
  public MethodResult deleteServiceInfo(@Context HttpServletRequest request, @PathParam("id") Integer serviceId) {
    validateServiceId(serviceId);
    ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(serviceId);
    if (serviceInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
    }
    boolean succeed = false;
    if (serviceInfo.isDataItemService) {
      List<ServiceInfo> serviceInfos = new ArrayList<>();
      serviceInfos.add(serviceInfo);
      succeed = new DataServicesResource(dataItemComponent, serviceInfoComponent, dataPublisher).deletePublishDataServices(serviceInfos).isSucceed();
    } else {
      User currentUser = getCurrentUser();
      succeed = serviceInfoComponent.deleteServiceInfo(serviceId, currentUser);
    }
    MethodResult methodResult = new MethodResult();
    methodResult.setSucceed(succeed);
    if (succeed) {
      operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SERVICE_RESOURCE_DELETE, serviceId.toString()) + UrlTool.getOpeLogPostfix(request));
    }
    return methodResult;
  }

  @GET
  @Path("/status")
  public Boolean getStatus(@PathParam("id") Integer serviceId) {
    // Returns the component's enable flag for the id as is.
    return serviceInfoComponent.isEnable(serviceId);
  }

  @PUT
  @Path("/status")
  public MethodResult updateStatus(@Context HttpServletRequest request, @PathParam("id") Integer serviceId, Boolean isEnable) {
    User currentUser = getCurrentUser();
    if (currentUser != null && currentUser.isRole("ADMIN")) {
      List<Integer> serviceIds = new ArrayList<>();
      serviceIds.add(serviceId);
      boolean succeed = serviceInfoComponent.updateEnable(serviceIds, isEnable);
      MethodResult methodResult = new MethodResult();
      methodResult.setSucceed(succeed);
      if (succeed) {
        operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SERVICE_RESOURCE_STATUS_PUT, serviceId.toString()) + UrlTool.getOpeLogPostfix(request));
      }
      return methodResult;
    } else {
      throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
    }
  }

  @GET
  @Path("/sharesetting")
  public List<IportalAuthorizeEntity> getShareSetting(@PathParam("id") Integer serviceId) {
    return serviceInfoComponent.getShareSetting(serviceId);
  }

  @Logined
  @PUT
  @Path("/sharesetting")
  public MethodResult updateShareSetting(@Context HttpServletRequest request, @PathParam("id") Integer serviceId, IportalAuthorizeEntity[] authorizeEntities) {
    // Parameters are validated before anything else. The single id is passed as a one-element
    // list, and the current user goes to the component, which makes the share decision.
    IportalResourceUtil.singleUpdateCheckParameter(authorizeEntities);
    MethodResult methodResult = new MethodResult();
    List<Integer> serviceIds = new ArrayList<>();
    serviceIds.add(serviceId);
    User currentUser = getCurrentUser();
    boolean succeed = resourceComponent.updateShareSettings(ResourceEntity.ResourceType.SERVICE, serviceIds, Arrays.asList(authorizeEntities), currentUser);
    methodResult.setSucceed(succeed);
    if (succeed) {
      operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SERVICE_RESOURCE_SHARESETTING_PUT, serviceId.toString()) + UrlTool.getOpeLogPostfix(request));
    }
    return methodResult;
  }

  @GET
  @Path("/checkstatus")
  public CheckStatus getCheckStatus(@PathParam("id") Integer serviceId) {
    return serviceInfoComponent.getCheckStatus(serviceId);
  }

  @Logined
  @PUT
  @Path("/checkstatus")
  public MethodResult updateCheckStatus(@Context HttpServletRequest request, @PathParam("id") Integer serviceId, CheckInfo checkInfo) {
    if (checkInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "checkInfo"));
    }
    MethodResult methodResult = new MethodResult();
    if (!canCheckService(serviceId)) {
      methodResult.setSucceed(false);
      return methodResult;
    } else {
      User currentUser = getCurrentUser();
      boolean succeed = serviceInfoComponent.updateCheckStatusById(serviceId, checkInfo, currentUser);
      methodResult.setSucceed(succeed);
      if (succeed) {
        operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SERVICE_RESOURCE_CHECKSTATUS_PUT, serviceId.toString()) + UrlTool.getOpeLogPostfix(request));
      }
      return methodResult;
    }
  }

  /**
   * 判断当前用户是否可以审核该服务
   */
  private boolean canCheckService(Integer serviceId) {
    Subject subject = ThreadContext.getSubject();
    //根据权限判断是否能审核，无审核权限直接返回false
    if (subject != null && subject.isPermitted("portal:admin:checkServices")) {
      boolean departmentEnable = false;
      if (settingManager!=null&&settingManager.getIportalSetting() != null && settingManager.getIportalSetting().departmentSetting != null) {
        departmentEnable = settingManager.getIportalSetting().departmentSetting.enable;
      }
      // 非管理员且启用部门时，只能审核可管理用户创建的服务
      if(!subject.hasRole("ADMIN") && departmentEnable){
        List<String> userNames = IportalManagerUtil.getCanManagedUserNames(department, subject.getPrincipal().toString());
        List<Integer> serviceIds = new ArrayList<>();
        serviceIds.add(serviceId);
        if (!serviceInfoComponent.areServicesCreatedByThoseUsers(serviceIds, userNames)) {
          return false;
        }
      }
      return true;
    }

    return false;
  }

  @GET
  @Path("/offline")
  public Boolean getOffline(@PathParam("id") Integer serviceId) {
    return serviceInfoComponent.isOffline(serviceId);
  }

  @Logined
  @PUT
  @Path("/offline")
  public MethodResult updateOffline(@Context HttpServletRequest request, @PathParam("id") Integer serviceId, Boolean isOffline) {
    // Uses the same existence check and update/delete permission gate as updateServiceInfo.
    ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(serviceId);
    if (serviceInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
    }
    if (!hasServicePermission(serviceId, getCurrentUser(), serviceInfo.userName, PermissionType.READWRITE, "portal:admin:updateDeleteServices")) {
      throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
    }
    MethodResult methodResult = new MethodResult();
    boolean succeed = serviceInfoComponent.updateOfflineById(serviceId, isOffline);
    methodResult.setSucceed(succeed);
    if (succeed) {
      // set operation logger
      operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SERVICE_RESOURCE_OFFLINE_PUT, serviceId.toString()) + UrlTool.getOpeLogPostfix(request));
    }
    return methodResult;
  }

  @GET
  @Path("/{mapName}")
  public String getViewerMapByMapName(@Context HttpServletRequest request, @PathParam("id") Integer serviceId, @PathParam("mapName") String mapName) {
    ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(serviceId);
    if (serviceInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
    }
    User currentUser = getCurrentUser();
    if (!hasServicePermission(serviceId, currentUser, serviceInfo.userName, PermissionType.READ, "portal:admin:viewServices")) {
      throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
    }
    if (serviceInfoComponent.getMapInfo(serviceId, mapName) == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
    }

    PlaceholderUtils placeholderUtils = new PlaceholderUtils();
    ServiceInfo serviceInfoReplaced = placeholderUtils.replaceServiceInfoPlaceholder(serviceInfo,request);
    SourceType serviceType = serviceInfoReplaced.type;
    String ProxiedUrl = null;
    IportalServiceProxy serviceProxy = settingManager.getIportalSetting().serviceProxy;
    if (serviceProxy != null && serviceProxy.enable) {
      ServiceProxiedUrlUtils.getInstance().ensureProxiedUrlUpdated();
      ProxiedUrl = ServiceProxiedUrlUtils.getRealProxiedUrl(request.getServerName(), serviceInfoReplaced.proxiedUrl);
    }
    //build ViewerMap
    ViewerMap viewerMap = null;
    try {
      String token = null;
      if (serviceInfoReplaced.isDataItemService) {
        MonitorNodesInfoUtils monitorNodesInfoUtils = MonitorNodesInfoUtils.getInstance();
        String dataItemServiceHostAndPort = serviceInfoReplaced.linkPage.split("/services/")[0];
        MonitorNodeInfo monitorNodeInfo = monitorNodesInfoUtils.getMonitorNodeInfoByAddress(dataItemServiceHostAndPort);
        if (monitorNodeInfo != null && StringUtils.isNotEmpty(monitorNodeInfo.managerToken)) {
          token = monitorNodeInfo.managerToken;
        }
      }
      String tokenValue = UrlTool.getParamValueFromUrl(serviceInfoReplaced.linkPage, "token");
      // 用于添加token，如果是查询token的，需要设置好
      AtomicReference<String> finalToken = new AtomicReference<>();
      // An empty token parameter becomes null so that the Optional fallback and the credential
      // lookup can take over.
      tokenValue = StringUtils.isEmpty(tokenValue) ? null : tokenValue;
      finalToken.set(Optional.ofNullable(token).orElse(tokenValue));
      if(finalToken.get() == null){
        Optional.ofNullable(credentialComponent.getCredential(serviceInfoReplaced.credentialId)).ifPresent(credential -> {
          ActionOnCondition.of(credential.config instanceof TokenAsQueryParamConfig).ifTrue(() -> finalToken.set(((TokenAsQueryParamConfig) credential.config).tokenValue));
        });
      }
      List<String> cookies = UrlTool.getRequestCookies(request);
      String cookieValue = CollectionUtils.isNotEmpty(cookies) ? cookies.get(0) : null;
      // The query string is stripped from the link; the token travels as its own argument.
      viewerMap = LayerAnalyzerUtils.buildMap(StringUtils.substringBefore(serviceInfoReplaced.linkPage, "?"), ProxiedUrl, mapName, serviceType, cookieValue, serviceInfoReplaced.isDataItemService, finalToken.get());
    } catch (Exception e) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_UNAVAILABLE), e);
    }
    String viewerMapContent = "";
    if (viewerMap != null) {
      String webMap;
      // 转换失败时改用V1版本转换
      try {
        webMap = ViewerMapAdapter.toWebMap(viewerMap);
      } catch (RuntimeException e) {
        webMap = ViewerMapV1Adapter.toWebMap(viewerMap);
      }
      JSONObject webMapJo = JSONObject.parseObject(webMap);
      // rootUrl is written as a placeholder and then resolved by replacePlaceholder for this
      // request; when viewerMap is null the endpoint returns an empty string.
      String serviceRootUrl = "${iportalDirectoryServicesRootUrl}/../";
      webMapJo.put("rootUrl", serviceRootUrl);
      String webMapWithPlaceholder = webMapJo.toJSONString();
      viewerMapContent = placeholderUtils.replacePlaceholder(webMapWithPlaceholder,request);
    }
    return viewerMapContent;
  }

  @GET
  @Path("/scene/{sceneName}")
  public SceneInfo getSceneInfoBySceneName(@Context HttpServletRequest request, @PathParam("id") Integer serviceId, @PathParam("sceneName") String sceneName) {
    ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(serviceId);
    if (serviceInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
    }
    User currentUser = getCurrentUser();
    if (!hasServicePermission(serviceId, currentUser, serviceInfo.userName, PermissionType.READ, "portal:admin:viewServices")) {
      throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
    }
    ServiceSceneInfo sceneInfo = serviceInfoComponent.getServiceScene(serviceId, sceneName);
    if (sceneInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
    }
    SceneInfo scene = new SceneInfo();
    // Only REALSPACE services fill name and URL; for other types an empty SceneInfo still goes
    // through placeholder and thumbnail resolution.
    if (SourceType.REALSPACE.equals(serviceInfo.type)) {
      scene.name = sceneName;
      scene.url = sceneInfo.sceneUrl;
    }
    PlaceholderUtils placeholderUtils = new PlaceholderUtils();
    SceneInfo sceneReplaced = placeholderUtils.replaceSceneInfoPlaceholder(scene,request);

    sceneReplaced.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.SCENE, sceneReplaced.thumbnail, placeholderUtils.getDirectoryServicesRootURL(request));
    return sceneReplaced;
  }

  @GET
  @Path("/dataid")
  public Integer getDataIdOfHostedService(@Context HttpServletRequest request, @PathParam("id") Integer serviceId) {
    ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(serviceId);
    if (serviceInfo != null && serviceInfo.isDataItemService) {
      String itemId = serviceInfo.linkPage.split("/services/")[1].split("/rest")[0];
      DataServiceInfo dataServiceInfo = dataItemComponent.getDataServiceInfoByServiceId(itemId);
      if (dataServiceInfo != null && dataServiceInfo.dataID != null) {
        return dataServiceInfo.dataID;
      }
    }
    return null;
  }

  @Logined
  @Path("/regionpermissions")
  public IportalServiceRegionPermissionsResource getRegionPermissionsResource(@PathParam("id") Integer serviceId) {
    User currentUser = getCurrentUser();
    if (resourceComponent.isResourceOwnerOrHasAdminRole(ResourceEntity.ResourceType.SERVICE, serviceId, currentUser)) {
      return regionPermissionsResource;
    } else {
      throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
    }
  }

  @GET
  @Path("/regionpermissions/mine")
  public String getRegionPermissionOwnedByCurrentUser(@PathParam("id") Integer serviceId) {
    User currentUser = getCurrentUser();
    AtomicReference<String> result = new AtomicReference<>("");
    if (!resourceComponent.isResourceOwnerOrHasAdminRole(ResourceEntity.ResourceType.SERVICE, serviceId, currentUser)) {
      String userName = currentUser == null ? "GUEST" : currentUser.name;
      List<String> regionValues = spatialPermissionComponent.getSpatialScopeValuesByUser(ResourceEntity.ResourceType.SERVICE, serviceId, userName, SpatialPermission.SpatialScopeType.REGION);

      if (CollectionUtils.isNotEmpty(regionValues)) {
        List<Geometry> regions = new ArrayList<>();
        for (String region : regionValues) {
          Geometry geometry = JSON.parseObject(region, Geometry.class);
          if(geometry.type.equals(GeometryType.REGION)){
            regions.add(geometry);
          }
        }
        GeoUtil.unionGeometries(regions).ifPresent(geometry -> {
          GeometryJSON gjson = new GeometryJSON(15);
          StringWriter writer = new StringWriter();
          try {
            gjson.write(geometry, writer);
            String json = writer.toString();
            writer.close();
            result.set(json);
          } catch (IOException e) {
            // A write failure is only logged, leaving the result as the empty string.
            logger.warn(e.getMessage(), e);
          }
        });
      }
    }
    return result.get();
  }

  @Path("/managerproxy")
  public IPortalManagerProxyResource getiPortalManagerProxyResource() {
    return iPortalManagerProxyResource;
  }

}
