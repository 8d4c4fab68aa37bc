/*
 * Serves one map, chosen by the "id" path parameter, over REST. It reads the map record and its
 * web-map JSON, updates content, attributes, share settings, thumbnails, sprites and style, and
 * reports visit statistics. Reads go through resolveMapView, which loads the map, works out the
 * caller's highest final permission and then builds either a full view or a restricted one. Most
 * writes go through loadMapWithUser, which demands edit permission and returns the map and user
 * together in a MapUserContext; content, whole-map and attribute updates also require a final
 * READWRITE or DELETE permission. Injected components do the storage, while this class validates
 * input, swaps placeholders for request-based URLs in both directions, sets audit check status and
 * writes operation log entries after successful changes.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONValidator;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.google.common.net.MediaType;
import com.torrerio.iportal.security.IportalSecurityUtil;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.ConditionalCachingHeaders;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerType;
import com.torrerio.iportal.web.commontypes.MapAccessRecord;
import com.torrerio.iportal.web.commontypes.MapDayVisit;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.SpriteInfo;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.commontypes.ViewerMapBrief;
import com.torrerio.iportal.web.commontypes.ViewerMapStatus;
import com.torrerio.iportal.web.commontypes.WebMapConstant;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.KeyComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ShareRelatedResComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.components.impl.SpritesStorageComponentWrapper;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.JsonUtil;
import com.torrerio.iportal.web.utils.MapThumbnailThread;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.TokenRequestUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Uses several members that this class does not declare: settingManager, getCurrentUser,
 * getCurrentUserName, getUrlParameters, getMapViewerVersion and dealWithPickedTags. They come from
 * IportalJaxrsResourceBase.
 */
@JaxrsResource
public class IportalMapResource extends IportalJaxrsResourceBase {

    /**
     * Resolves localized message text, keyed by IPortalResource constants, for the bodies of the
     * HttpExceptions thrown below.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    /**
     * Resolves the localized text for operation log entries. opLogger writes those entries only
     * after a change has succeeded.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(IPortalResource.class.getName());

    private static LocLogger opLogger = LogUtil.getOperationLocLogger(IportalMapResource.class, operationResourceManager);

    private static final String VIEWER_MAP_UPDATE_FIELDS = "title,description,thumbnail,tags,layers";
    /**
     * Query parameter names read by the dayvisits and visitrank endpoints.
     */
    private static final String START_TIME_PARAM = "startTime", END_TIME_PARAM = "endTime";
    /**
     * Name inserted into error messages that refer to the map body parameter.
     */
    private static final String VIEWER_MAP_KEY = "viewerMap";
    /**
     * Keys of the small JSON object that addSprite returns.
     */
    private static final String MSG_KEY = "msg";
    private static final String URL_KEY = "url";
    /**
     * Path segments used to build the sprite URL that addSprite returns; the worked example is
     * beside that code.
     */
    private static final String SPRITES_PATH = "/sprites";
    private static final String SPRITE_PATH = "/sprite";

    /**
     * Spring fills these fields. They are package-private so the six-argument constructor can set
     * them directly instead.
     */
    @Autowired
    ViewerMapComponent viewerMapComponent;
    @Autowired
    KeyComponent keyComponent;
    @Autowired
    CheckInfoComponent checkInfoComponent;
    @Autowired
    DepartmentComponent departmentComponent;
    @Autowired
    IportalResourceComponent resourceComponent;
    @Autowired
    private WebMapComponent webMapComponent;
    @Autowired
    InsightsWorkspaceComponent insightsWorkspaceComponent;
    @Autowired
    MapDashboardComponent mapDashboardComponent;
    @Autowired
    DataItemComponent dataItemComponent;
    @Autowired
    ServiceInfoComponent serviceInfoComponent;
    @Autowired
    ShareRelatedResComponent shareRelatedResComponent;
    @Autowired
    SpritesStorageComponentWrapper spritesStorageComponentWrapper;

    public IportalMapResource() {
    }

    /**
     * Sets only six of the components. The others (department, web map, dashboard, data item,
     * service info and share-related) stay unset unless injection fills them.
     */
    IportalMapResource(ViewerMapComponent viewerMapComponent,
                       CheckInfoComponent checkInfoComponent,
                       IportalResourceComponent resourceComponent,
                       InsightsWorkspaceComponent insightsWorkspaceComponent,
                       SpritesStorageComponentWrapper spritesStorageComponentWrapper,
                       KeyComponent keyComponent) {
        this.viewerMapComponent = viewerMapComponent;
        this.checkInfoComponent = checkInfoComponent;
        this.resourceComponent = resourceComponent;
        this.insightsWorkspaceComponent = insightsWorkspaceComponent;
        this.spritesStorageComponentWrapper = spritesStorageComponentWrapper;
        this.keyComponent = keyComponent;
    }

    /**
     * Resolves map view based on what the current user can access.
     * The actual view logic is delegated by the function parameter.
     */
    private <R> R resolveMapView(Integer mapId,
                               Function<ViewerMap, R> normalView,
                               Function<ViewerMap, R> restrictedView,
                               HttpServletRequest request) {

        // A null id is rejected with 400 before any lookup, and a missing map then gives 404.
        requireMapId(mapId);

        ViewerMap viewerMap = viewerMapComponent.getViewerMapById(mapId);
        requireMapExists(viewerMap);

        User currentUser = getCurrentUser();

        // The result is the name of the caller's highest final permission on this map, worked out
        // from owner, check status and the current user. Null means no access at all and ends the
        // request with 409 CONFLICT.
        String permission = IportalPermissionUtils.calcFinalHighestPermission(
                ResourceEntity.ResourceType.MAP,
                mapId,
                viewerMap.userName,
                viewerMap.checkStatus,
                currentUser,
                resourceComponent);

        if (permission == null) {
            throw new HttpException(
                    Status.CLIENT_ERROR_CONFLICT,
                    resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }

        // Shiro's subject bound to the current request thread, used for the explicit read-map
        // permission check.
        Subject subject = ThreadContext.getSubject();

        // The view is restricted only when all three tests hold: no explicit read permission on
        // this map, a final permission of exactly SEARCH, and no right to manage the map. For
        // example, a SEARCH-only user who cannot manage it is restricted, while a user whose final
        // permission is READ gets the full view.
        boolean restricted =
                !subject.isPermitted(IportalSecurityUtil.readMap(mapId)) &&
                        IportalAuthorizeEntity.PermissionType.SEARCH.name().equals(permission) &&
                        !viewerMapComponent.isPermitManageByUser(viewerMap.id, currentUser);

        if (restricted) {
            // Restricted callers never see the share configuration. They also skip the
            // operated-resource record below, which only full views write.
            viewerMap.authorizeSetting = null;
            return restrictedView.apply(viewerMap);
        }

        // Records a VIEW with the Referer header before the full view is built, so it is logged
        // even if the view function then throws.
        OperatedResourceUtil.recordOperatedResource(
                getCurrentUserName(),
                request.getHeader("Referer"),
                ResourceEntity.ResourceType.MAP,
                mapId,
                OperationType.VIEW);

        return normalView.apply(viewerMap);
    }

    @GET
    public ViewerMap getViewerMap(@Context HttpServletRequest request, @PathParam("id") Integer mapId) {

        // The full view records the access (access record, visit count, placeholder replacement)
        // and then turns the stored thumbnail into a URL under the directory-services root taken
        // from the request.
        Function<ViewerMap, ViewerMap> normalView = map -> {
            recordMapAccess(request, map);

            PlaceholderUtils placeholderUtils = new PlaceholderUtils();

            // replace thumbnail placeholder path
            map.thumbnail = IportalResourceUtil.resolveThumbnail(
                    ResourceEntity.ResourceType.MAP,
                    map.thumbnail,
                    placeholderUtils.getDirectoryServicesRootURL(request)
            );

            // reset projectInfo
            if (StringUtils.isNotEmpty(map.projectInfo)) {
                // Replaces the placeholder together with its following "/.." segment by the plain
                // root URL, so the stored parent-directory step disappears instead of being
                // resolved later.
                map.projectInfo = StringUtils.replace(
                        map.projectInfo,
                        "${iportalDirectoryServicesRootUrl}/..",
                        placeholderUtils.getRootURL(request)
                );
            }

            return map;
        };

        // Runs the whole full view first, so restricted reads still count as visits. It then
        // clears every layer URL so SEARCH-only callers get the map's metadata without the service
        // addresses.
        Function<ViewerMap, ViewerMap> restrictedView =
                normalView.andThen(map -> {
                    List<Layer> layers = map.layers;
                    if (CollectionUtils.isNotEmpty(layers)) {
                        for (Layer layer : layers) {
                            layer.url = null;
                        }
                    }
                    return map;
                });

        return resolveMapView(mapId, normalView, restrictedView, request);
    }

    @GET
    @Path("/map")
    public Response getWebMapResponse(@PathParam("id") Integer mapId, @Context HttpServletRequest request) {
        // Returns the web-map JSON as UTF-8 bytes with a JSON content type. Callers limited to the
        // restricted view get 401 from getWebMapContent.
        return toJsonResponse(UrlTool.normalizeUriInJsonContent(getWebMapContent(mapId, request)), MediaType.JSON_UTF_8);
    }

    /**
     * 地图资源分享时校验资源权限项，返回各资源分享的权限项的信息和是否有差异
     */
    @POST
    @Path("/sharevalidation")
    public Response validateResourceShareScope(@PathParam("id") Integer mapId, @Context HttpServletRequest request,
                                               String jsonContent) {
        // Only a caller with DELETE permission on the map may check share scopes; anyone else gets
        // 401.
        User currentUser = getCurrentUser();
        if (!viewerMapComponent.hasPermission(mapId, currentUser, IportalAuthorizeEntity.PermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        List<IportalAuthorizeEntity> shareSetting;
        try {
            JSONObject jsonObject = JSON.parseObject(jsonContent);
            // Only shareSetting.authorizedEntities is read from the body; if it is absent the list
            // is empty. Any JSONException during parsing becomes a 400.
            Object authorizedEntities = JSONPath.eval(jsonObject, "$.shareSetting.authorizedEntities");
            shareSetting = authorizedEntities == null ? new ArrayList<>() :
                        JSON.parseArray(authorizedEntities.toString(), IportalAuthorizeEntity.class);
        } catch (JSONException ex) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        // The component compares the requested authorized entities with the share scopes of the
        // map's related resources and returns brief information about them and where they differ.
        Object result = shareRelatedResComponent.getResSimpleInfoAndDifferShareScope(shareSetting, mapId, ResourceEntity.ResourceType.MAP, currentUser);
        return toJsonResponse(JSON.toJSONString(result), MediaType.JSON_UTF_8);
    }
    
    /**
     * Encodes the body explicitly as UTF-8 bytes and sets Content-Type from the Guava media type,
     * so the declared charset and the real byte encoding agree.
     */
    private Response toJsonResponse(String content, MediaType contentType) {
        byte[] contentInUtf8 = content.getBytes(StandardCharsets.UTF_8);
        return Response.ok(contentInUtf8).header("Content-Type", contentType.toString()).build();
    }

    private String getWebMapContent(@PathParam("id") Integer mapId, @Context HttpServletRequest request) {
        // Order matters here. Token injection looks for URLs that still begin with the
        // "${iportalProxyServiceRoot}" placeholder, so it must run before replacePlaceholder turns
        // placeholders into real URLs.
        Function<ViewerMap, String> normalView = map -> {
            String content = webMapComponent.load(map.id);
            String token = TokenRequestUtil.getToken(request);
            if (StringUtils.isNotBlank(token)) {
                content = this.injectCredentialToken(content, token);
            }

            content = new PlaceholderUtils().replacePlaceholder(content, request);

            return UrlTool.normalizeUriInJsonContent(content);
        };
        // The web-map content has no restricted form. A SEARCH-only caller gets 401 instead of a
        // partial document.
        Function<ViewerMap, String> restrictedView = map -> {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        };
        return resolveMapView(mapId, normalView, restrictedView, request);
    }

    /**
     * Changes the content only when it is non-blank, validates as JSON (multiple values allowed)
     * and has a version string matching the WebMap 2 pattern; otherwise the input comes back
     * unchanged. When the version matches, the result is re-serialized even if no layer gained a
     * credential.
     */
    private String injectCredentialToken(String webMapContent, String token) {
        if (StringUtils.isNotBlank(webMapContent) && JSONValidator.from(webMapContent).setSupportMultiValue(true).validate()) {
            JSONObject webMapJsonObject = JSON.parseObject(webMapContent);
            String version = webMapJsonObject.getString("version");
            //only webMaps whose version matches the WebMap 2 version pattern get the credential token
            if (StringUtils.isNotBlank(version) && WebMapConstant.WEB_MAP_2_VERSION_Pattern.matcher(version).matches()) {
                // A TILE base layer whose url starts with the proxy placeholder gets a
                // "credential" object of the form {"token": token}.
                Optional.ofNullable(webMapJsonObject.getJSONObject("baseLayer")).ifPresent(baseLayerJsonObject -> {
                    String layerType = baseLayerJsonObject.getString("layerType");
                    String url = baseLayerJsonObject.getString("url");
                    if (StringUtils.equals(layerType, "TILE") && StringUtils.startsWith(url, "${iportalProxyServiceRoot}")) {
                        JSONObject tokenJsonObject = new JSONObject();
                        tokenJsonObject.put("token", token);
                        baseLayerJsonObject.put("credential", tokenJsonObject);
                    }
                });
                // The same credential goes on each layer of type TILE, DATAFLOW_POINT_TRACK or
                // DATAFLOW_HEAT whose url starts with the proxy placeholder. For example, a TILE
                // layer with an external URL is left alone.
                Optional.ofNullable(webMapJsonObject.getJSONArray("layers")).ifPresent(layerJsonArray -> {
                    if (!layerJsonArray.isEmpty()) {
                        for (int i = 0; i < layerJsonArray.size(); i++) {
                            JSONObject layerJsonObject = layerJsonArray.getJSONObject(i);
                            String layerType = layerJsonObject.getString("layerType");
                            String url = layerJsonObject.getString("url");
                            if (StringUtils.equalsAny(layerType, "TILE", "DATAFLOW_POINT_TRACK", "DATAFLOW_HEAT") && StringUtils.startsWith(url, "${iportalProxyServiceRoot}")) {
                                JSONObject tokenJsonObject = new JSONObject();
                                tokenJsonObject.put("token", token);
                                layerJsonObject.put("credential", tokenJsonObject);
                            }
                        }
                    }
                });
                return webMapJsonObject.toString();
            }
        }
        return webMapContent;
    }

    @GET
    @Path("/map")
    @Produces("text/plain")
    public Response getWebMapResponseRJSON(@PathParam("id") Integer mapId, @Context HttpServletRequest request) {
        // Serves the same content for text/plain requests, parsed and written again in
        // pretty-printed form.
        return toJsonResponse(JSON.toJSONString(JSON.parseObject(getWebMapContent(mapId, request)), true), MediaType.PLAIN_TEXT_UTF_8);
    }

    /**
     * Runs the id check, the existence check and the edit-permission check in that order, giving
     * 400, 404 or 401. It returns the loaded map with the user so callers need no second lookup.
     */
    private MapUserContext loadMapWithUser(Integer mapId) {
        requireMapId(mapId);
        ViewerMap viewerMap = viewerMapComponent.getViewerMapById(mapId);
        requireMapExists(viewerMap);

        User currentUser = getCurrentUser();
        if (!hasMapEditPermission(mapId, viewerMap.userName, currentUser)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        return new MapUserContext(viewerMap, currentUser);
    }

    @PUT
    @Path("/map")
    @ReturnMethodResult
    @WebAppEditableCheck(PortalAppType.DATAVIZ)
    public Void updateWebMapContent(@PathParam("id") Integer mapId, @Context HttpServletRequest request, String content) {
        // A body that is not a JSON string is rejected with 400 before the map is loaded or any
        // permission is checked.
        if (!JsonUtil.isJsonString(content)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Value of webmap content is not valid json string.");
        }
        MapUserContext ctx = loadMapWithUser(mapId);
        // Edit permission alone is not enough: the final permission must also be READWRITE or
        // DELETE, otherwise the request fails with 409.
        if (!IportalPermissionUtils.hasAnyExpectedFinalPermission(
                ResourceEntity.ResourceType.MAP,
                mapId,
                ctx.map.userName,
                ctx.map.checkStatus,
                ctx.user,
                resourceComponent,
                IportalAuthorizeEntity.PermissionType.READWRITE.name(),
                IportalAuthorizeEntity.PermissionType.DELETE.name())) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT,
                    resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        User user = ctx.user;

        PlaceholderUtils utils = new PlaceholderUtils();
        // Turns request-specific URLs in stored values back into placeholders. It returns null
        // when replacement leaves a value unchanged, which tells the save step that no placeholder
        // applied.
        Function<String, String> sanitizer = value -> {
            String p = utils.replaceToPlaceholder(value, request);
            return value.equals(p) ? null : p;
        };

        // Reloads the map to read its current check status, which decides whether old content is
        // loaded and whether the status may change.
        ViewerMap viewerMap = viewerMapComponent.getViewerMapById(mapId);
        CheckStatus checkStatus = viewerMap.checkStatus;
        String oldMapContent = null;
        
        // Old content is loaded only when the status is not UNCHECKED. For an UNCHECKED map
        // oldMapContent stays null, so any saved content compares as different below.
        if (!CheckStatus.UNCHECKED.equals(checkStatus)) {
            oldMapContent = webMapComponent.load(mapId);
        }

        webMapComponent.save(mapId, content, sanitizer);

        // A map that is already LOCKED stays locked and is not re-examined.
        if (!CheckStatus.LOCKED.equals(checkStatus)) {
            String newMapContent = webMapComponent.load(mapId);
            // Becomes LOCKED only when maps need auditing and the content really changed. For
            // example, a SUCCESSFUL map whose saved JSON differs under auditing becomes LOCKED; a
            // SUCCESSFUL result is not written back, because only the LOCKED branch updates the
            // record.
            CheckStatus newCheckStatus = IportalResourceCheckUtil.isResourceNeedCheck(ResourceEntity.ResourceType.MAP) &&
                    !StringUtils.equals(oldMapContent, newMapContent) ? CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;
            if (CheckStatus.LOCKED.equals(newCheckStatus)) {
                // The new status is set on a copy of the record. Layers are set to null on that
                // copy, so the layer list loaded here is not passed to updateViewerMap.
                ViewerMap newViewerMap = new ViewerMap();
                BeanUtils.copyProperties(viewerMap, newViewerMap);
                newViewerMap.checkStatus = newCheckStatus;
                newViewerMap.layers = null;
                boolean updateStatus = viewerMapComponent.updateViewerMap(newViewerMap, user);
                if (updateStatus) {
                    // Logs an edit only when the status change to LOCKED was stored.
                    opLogger.info(operationResourceManager.getMessage(
                            IPortalResource.IPORTALMAPRESOURCE_EDIT_MAP, mapId.toString()) + UrlTool.getOpeLogPostfix(request));
                }
            }
        }

        // The EDIT operation is recorded after every successful save, whether or not the check
        // status changed.
        OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.MAP, mapId, OperationType.EDIT);

        return null;
    }

    /**
     * 地图精灵图api(1x)
     */
    @GET
    @Path("/sprites/sprite")
    @Produces({"image/png", "application/json"})
    public Response getSprite(@Context HttpServletRequest request, @PathParam("id") Integer mapId) {
        // 1x sprite; the shared helper picks PNG or JSON from the Accept header.
        Integer pixelRatio = 1;
        return getSpriteFileResponse(request, mapId, pixelRatio);
    }

    /**
     * 地图精灵图api(2x)
     */
    @GET
    @Path("/sprites/sprite@2x")
    @Produces({"image/png", "application/json"})
    public Response getSprite2x(@Context HttpServletRequest request, @PathParam("id") Integer mapId) {
        // Same as the 1x endpoint, with a pixel ratio of 2 for the @2x sprite.
        Integer pixelRatio = 2;
        return getSpriteFileResponse(request, mapId, pixelRatio);
    }

    private Response getSpriteFileResponse(HttpServletRequest request, Integer mapId, Integer pixelRatio) {
        // Accept 头必须精确指定精灵图格式（image/png 或 application/json）
        String accept = request.getHeader("Accept");
        // The header must equal the media type exactly, ignoring case. A combined list such as
        // "image/png, application/json", or a value with parameters, falls through to the 400
        // branch.
        if (MediaType.PNG.toString().equalsIgnoreCase(accept)) {
            return viewerMapComponent.getSpriteFile(buildConditionalHeaders(request), MediaType.PNG.toString(), mapId, pixelRatio);
        } else if ("application/json".equalsIgnoreCase(accept)) {
            return viewerMapComponent.getSpriteFile(buildConditionalHeaders(request), "application/json", mapId, pixelRatio);
        } else {
            // The rejection is built as a JSON MethodResult entity with status 400 instead of a
            // thrown exception, so its format matches the component's JSON responses.
            MethodResult methodResult = new MethodResult();
            methodResult.setError(new HttpError(Response.Status.BAD_REQUEST.getStatusCode(), resourceManager.getMessage(IPortalResource.UNSUPPORTED_RESOURCE_TYPE)));
            return Response.status(Status.CLIENT_ERROR_BAD_REQUEST.getCode()).type("application/json").entity(methodResult).build();
        }
    }

    /**
     * Copies the four conditional request headers as raw strings (null when absent) so
     * getSpriteFile can handle the conditional request.
     */
    private ConditionalCachingHeaders buildConditionalHeaders(HttpServletRequest request) {
        String ifNoneMatch = request.getHeader("If-None-Match");
        String ifMatch = request.getHeader("If-Match");
        String ifModifiedSince = request.getHeader("If-Modified-Since");
        String ifUnmodifiedSince = request.getHeader("If-Unmodified-Since");
        ConditionalCachingHeaders conditionalHeaders = new ConditionalCachingHeaders();
        conditionalHeaders.ifMatchStr = ifMatch;
        conditionalHeaders.ifNoneMatchStr = ifNoneMatch;
        conditionalHeaders.ifModifiedSinceStr = ifModifiedSince;
        conditionalHeaders.ifUnmodifiedSinceStr = ifUnmodifiedSince;
        return conditionalHeaders;
    }

    /**
     * 添加精灵图
     */
    @PUT
    @Path("/sprites")
    public Response addSprite(@Context HttpServletRequest request, @PathParam("id") Integer mapId, SpriteInfo spriteInfo) {
        // Both pairs, 1x and 2x, are validated before the permission check. A malformed body
        // therefore gets 400 even from a caller who would fail with 401 or 404.
        validateSpriteUpload(spriteInfo.json, spriteInfo.png);
        // 2x 的 json 和 png 也必须都传且合法
        validateSpriteUpload(spriteInfo.json2x, spriteInfo.png2x);

        // 校验用户编辑权限
        loadMapWithUser(mapId);
        String storeDirPath;
        try {
            //存储精灵图
            storeDirPath = spritesStorageComponentWrapper.storeSprites(spriteInfo, mapId);
        } catch (IOException e) {
            // A storage IOException is reported as a 400 save failure.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.SAVE_FILE_FAILED));
        }

        IportalSetting iportalSetting = settingManager.getIportalSetting();
        // An empty storage path counts as a failure only when a mapViewerSetting is configured.
        // Without one, an empty path still returns the success message.
        if (StringUtils.isEmpty(storeDirPath) && iportalSetting != null && iportalSetting.mapViewerSetting != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.SAVE_FILE_FAILED));
        }

        Map<String, String> result = new HashMap<>();
        result.put(MSG_KEY, resourceManager.getMessage(IPortalResource.IPORTAL_SPRITE_FILE_STORE_SUCCESS));
        // Keeps the request URL up to the end of the first "/sprites" and appends "/sprite". For
        // example, ".../maps/7/sprites" becomes ".../maps/7/sprites/sprite", which is the 1x GET
        // endpoint.
        String url = request.getRequestURL().substring(0, request.getRequestURL().indexOf(SPRITES_PATH) + SPRITES_PATH.length()) + SPRITE_PATH;
        result.put(URL_KEY, url);
        return toJsonResponse(JSON.toJSONString(result), MediaType.JSON_UTF_8);
    }

    private void validateSpriteUpload(String jsonContent, String pngContent) {
        // Both halves of a pair must be present; an empty JSON or PNG value gives 400.
        if (StringUtils.isEmpty(pngContent) || StringUtils.isEmpty(jsonContent)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        // Defaults to 20 × 1024 × 1024 = 20971520 bytes. A configured maxSpriteSize is read in
        // megabytes; for example, 5 gives 5242880.
        long maxSpriteSize = 20 * 1024 * 1024;  // 20MB
        if (settingManager.getIportalSetting().mapViewerSetting != null) {
            maxSpriteSize = settingManager.getIportalSetting().mapViewerSetting.maxSpriteSize * 1024 * 1024;
        }
        // The JSON half must parse as JSON; the PNG half is only size-checked.
        if (!JsonUtil.isJsonString(jsonContent)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        // Each string is measured by its byte length in the platform default charset. The error
        // message reports the limit in bytes.
        if (pngContent.getBytes().length > maxSpriteSize || jsonContent.getBytes().length > maxSpriteSize) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTAL_SPRITE_FILE_STORE_MAX_QUOTA_FAILED, maxSpriteSize));
        }
    }

    @Path("/brief")
    @GET
    public ViewerMapBrief getViewerMapWithBriefInfo(@Context HttpServletRequest request, @PathParam("id") Integer mapId) {
        // Loads the brief record, replaces its placeholders for this request, then turns the
        // thumbnail into a URL under the directory-services root.
        ViewerMapBrief viewerMapBrief = viewerMapComponent.getViewerMapBriefById(mapId);
        ViewerMapBrief viewerMapBriefReplaced = new PlaceholderUtils().replaceViewerMapBriefPlaceholder(viewerMapBrief, request);

        // replace thumbnail placeholder path
        PlaceholderUtils tool = new PlaceholderUtils();
        viewerMapBriefReplaced.thumbnail = IportalResourceUtil.resolveThumbnail(
                ResourceEntity.ResourceType.MAP,
                viewerMapBriefReplaced.thumbnail,
                tool.getDirectoryServicesRootURL(request)
        );
        return viewerMapBriefReplaced;
    }

    @GET
    @Path("/share")
    public ViewerMap getSharedViewerMap(@Context HttpServletRequest request, @PathParam("id") Integer mapId, @QueryParam("key") String key) {
        // The key is checked before the map is loaded, so an unknown key gives 401 even for a map
        // id that does not exist.
        requireMapId(mapId);
        KeyInfo kif = keyComponent.getKeyInfoByKey(key);
        if (kif == null) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_INVILAD_SHARED_KEY));
        }
        ViewerMap viewerMap = viewerMapComponent.getViewerMapById(mapId);
        requireMapExists(viewerMap);
        // A key opens only maps owned by the user the key belongs to. Any other map gives 401.
        if (!viewerMap.getUserName().equals(kif.userName)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

        recordMapAccess(request, viewerMap);
        return viewerMap;
    }

    private void recordMapAccess(HttpServletRequest request, ViewerMap viewerMap) {
        // Stores an access record with the map id, title, current user name, client address and
        // current time, then increments the visit count.
        viewerMapComponent.addMapAccessRecord(
                new MapAccessRecord(viewerMap.id, viewerMap.title, getCurrentUserName(), request.getRemoteAddr(),
                        System.currentTimeMillis()));
        viewerMapComponent.updateVisitCount(viewerMap.id);
        // Replaces placeholders in the passed map itself, so every caller gets back a map that has
        // already been changed in place.
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        placeholderUtils.replaceViewerMapPlaceholder(viewerMap, request);

        // 替换图层 themeSettings 中的占位符
        com.torrerio.services.util.CollectionUtils.emptyIfNull(viewerMap.layers).stream()
            .filter(layer -> StringUtils.isNotBlank(layer.themeSettings))
            .forEach(layer -> layer.themeSettings = placeholderUtils.replacePlaceholder(layer.themeSettings, request));
    }

    @GET
    @Path("/permission/iseditable")
    public Boolean canEditByCurrentUser(@PathParam("id") Integer mapId) {
        // Delegates to the component, which decides write permission for the current user.
        return viewerMapComponent.getIsWritePermissionToMapByUser(mapId, getCurrentUser());
    }

    private void requireMapId(Integer mapId) {
        // A shared guard that turns a missing id into a 400 naming "mapId".
        if (mapId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "mapId"));
        }
    }

    private void requireMapExists(ViewerMap viewerMap){
        // Gives 404 for a map that does not exist.
        if(viewerMap == null){
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
    }

    @Logined
    @DELETE
    public MethodResult deleteViewerMap(@Context HttpServletRequest request,
            @PathParam("id") Integer mapId) {
        // There is no permission check here: the current user is passed to the component, whose
        // boolean result becomes the reported success. The log entry is written only on success.
        MethodResult result = new MethodResult();
        requireMapId(mapId);
        boolean isSuccess = viewerMapComponent.deleteViewerMapById(mapId, getCurrentUser());
        result.setSucceed(isSuccess);
        if (isSuccess) {
            opLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTALMAPSRESOURCE_DELETE_MAP, mapId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    @PUT
    @Logined
    @WebAppEditableCheck(value = {PortalAppType.DATAVIZ, PortalAppType.MAPSTYLER})
    public MethodResult updateViewerMap(@Context HttpServletRequest request,
            @PathParam("id") Integer mapId,
            ViewerMap viewerMap) {
        // Takes the same two permission steps as the content update: edit permission, then a final
        // READWRITE or DELETE permission.
        MapUserContext ctx = loadMapWithUser(mapId);
        if (!IportalPermissionUtils.hasAnyExpectedFinalPermission(
                ResourceEntity.ResourceType.MAP,
                mapId,
                ctx.map.userName,
                ctx.map.checkStatus,
                ctx.user,
                resourceComponent,
                IportalAuthorizeEntity.PermissionType.READWRITE.name(),
                IportalAuthorizeEntity.PermissionType.DELETE.name())) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT,
                    resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        ViewerMap oldModel = ctx.map;
        User currentUser = ctx.user;

        // Body validation runs after the permission checks, so unauthorized callers get 401 or 409
        // before input errors are reported.
        validateViewerMapInput(viewerMap);
        // Rejects saving a map whose source type the basic license does not allow.
        IportalMapsResource.denySaveMapStudioMapOnBasicLicense(viewerMap.sourceType);

        // Id and owner always come from the path and the stored record, so the body cannot
        // re-target the update or change the owner.
        viewerMap.setId(mapId);
        viewerMap.setUserName(oldModel.userName);
        // Any stored thumbnail wins over the one in the body; the body's thumbnail is kept only
        // when none is stored.
        if (StringUtils.isNotEmpty(oldModel.getThumbnail())) {
            viewerMap.setThumbnail(oldModel.getThumbnail());
        }
        // A map with exactly one layer takes that layer's type as its source type.
        if (viewerMap.layers != null && viewerMap.layers.size() == 1) {
            viewerMap.setSourceType(viewerMap.layers.get(0).type);
        }
        // A blank title keeps the stored one, and the length check then runs on the title that
        // will be stored.
        if (StringUtils.isBlank(viewerMap.title)) {
            viewerMap.title = oldModel.title;
        }
        IportalResourceUtil.checkResourceNameLength(viewerMap.title);
        viewerMap.setUpdateTime(System.currentTimeMillis());

        MethodResult result = new MethodResult();
        // Adds the default permission for the stored owner to whatever share settings the body
        // carried.
        viewerMap.authorizeSetting = IportalPermissionUtils.addDefaultPermission(viewerMap.authorizeSetting, oldModel.userName);

        // URLs are turned back into placeholders before the check status is computed. The audit
        // rules therefore compare the stored form with the placeholder form from the old model.
        new PlaceholderUtils().replaceViewerMapWithPlaceholder(request, viewerMap);

        // update map checkStatus
        viewerMap.checkStatus = IportalResourceCheckUtil.isResourceNeedCheck(ResourceEntity.ResourceType.MAP)
                && !IportalResourceCheckUtil.passMapCheckRules(viewerMap, oldModel) ?
                CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;

        // deal with picked tags
        viewerMap.tags = dealWithPickedTags(TagType.MAP, mapId, viewerMap.tags, "portal:admin:updateDeleteMaps");

        // The new check status (LOCKED when auditing is on and the map fails the check rules) and
        // the tags returned by dealWithPickedTags are stored together with the rest of the body.
        boolean updateViewerMap = viewerMapComponent.updateViewerMap(viewerMap, currentUser);
        result.setSucceed(updateViewerMap);
        if (updateViewerMap) {
            opLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTALMAPRESOURCE_EDIT_MAP, mapId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        // Thumbnail generation starts whether or not the update succeeded.
        generateThumbnailAsync(viewerMap, request);

        // check result
        Map<String, Object> customResult = new HashMap<>();
        // Returns the computed check status so the client can tell whether the edit is waiting for
        // review.
        customResult.put("checkStatus", viewerMap.checkStatus);
        result.setCustomResult(customResult);
        return result;
    }

    /**
     * when edit the maptool webmap then generate map's thumbnail
     */
    private void generateThumbnailAsync(ViewerMap dbMap, HttpServletRequest request) {
        // Generates a thumbnail only under the "mapViewer" version, and only when the thumbnail is
        // blank or lacks either the generated-path fragment or the directory placeholder. For
        // example, "${iportalDirectoryServicesRootUrl}/resources/thumbnail/map/map12.png" contains
        // both and is left alone.
        if (getMapViewerVersion().equals("mapViewer") &&
                (!StringUtils.isNotBlank(dbMap.thumbnail) || !dbMap.thumbnail.contains("/resources/thumbnail/map/map") ||
                        !dbMap.thumbnail.contains("${iportalDirectoryServicesRootUrl}"))) {
            // The map's placeholders become real URLs before the thread uses it. This changes the
            // passed object after it has been saved.
            new PlaceholderUtils().replaceViewerMapPlaceholder(dbMap, request);
            // Starts a plain new thread on each qualifying call; the request does not wait for it.
            Thread thumbnailCreator = new Thread(new MapThumbnailThread(viewerMapComponent, dbMap, false));
            thumbnailCreator.start();
        }
    }

    private void validateViewerMapInput(ViewerMap viewerMap) {
        // A missing body gives 400 naming "viewerMap". A tag list that is too long also gives 400,
        // and the feature count is then checked against the configured
        // mapViewerSetting.maxFeatures.
        if (viewerMap == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, VIEWER_MAP_KEY));
        }
        if (UrlTool.isTagLengthOverrun(viewerMap.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, VIEWER_MAP_KEY));
        }
        //check max features
        IportalResourceUtil.checkMapMaxFeatures(viewerMap, settingManager.getIportalSetting().mapViewerSetting.maxFeatures);
    }

    private boolean hasMapEditPermission(Integer mapId, String mapOwnerName, User currentUser) {
        // 已经授权或创建者可读写编辑
        if (viewerMapComponent.hasPermission(mapId, currentUser, IportalAuthorizeEntity.PermissionType.READWRITE)) {
            return true;
        }
        Subject subject = ThreadContext.getSubject();
        // Department limits stay off unless the setting chain down to departmentSetting is present
        // and enabled.
        boolean isDepartmentEnable = false;
        if (settingManager != null && settingManager.getIportalSetting() != null &&
                settingManager.getIportalSetting().departmentSetting != null) {
            // Otherwise the caller needs the updateDeleteMaps admin permission. With departments
            // enabled the owner must also be one of the users the caller may manage. For example,
            // an admin with departments disabled may edit any map, but with them enabled only maps
            // of managed users.
            isDepartmentEnable = settingManager.getIportalSetting().departmentSetting.enable;
        }
        //系统管理和部门管理加分支判断
        return subject.isPermitted("portal:admin:updateDeleteMaps")
                && (!isDepartmentEnable || IportalManagerUtil.getCanManagedUserNames(departmentComponent, currentUser.name).contains(mapOwnerName));
    }

    private boolean isLayerListEquivalent(List<Layer> oldList, List<Layer> newList) {
        // Two lists are equivalent only when both are non-empty and of equal size; two empty lists
        // count as different.
        if (CollectionUtils.isEmpty(oldList) || CollectionUtils.isEmpty(newList) || oldList.size() != newList.size()) {
            return false;
        }

        // Defaults the first new layer's layerType to BASE_LAYER and zindex to 0 in place, so
        // missing values do not count as changes. This changes the caller's list.
        LayerType layerType = newList.get(0).layerType;
        newList.get(0).layerType = layerType == null ? LayerType.BASE_LAYER : layerType;

        Integer zindex = newList.get(0).zindex;
        newList.get(0).zindex = zindex == null ? 0 : zindex;

        // Ids, map ids and the bounds, projection, sub-layer and feature strings are left out. The
        // comparison therefore covers only the remaining layer properties.
        List<String> excludeProperties = Arrays.asList("id", "mapId", "boundsString", "bounds", "prjCoordSysString", "prjCoordSys", "subLayersString", "featuresString");
        SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getExcludes().addAll(excludeProperties);
        // Both filtered lists are serialized and parsed back into JSON arrays, so the compared
        // values have the same form.
        String oldStr = JSONObject.toJSONString(oldList, filter);
        String newStr = JSONObject.toJSONString(newList, filter);
        // 判断图层是否有变化
        if (JSON.parseArray(oldStr).equals(JSON.parseArray(newStr))) {
            return true;
        }
        return false;
    }

    @Logined
    @PUT
    @Path("/attributes")
    public MethodResult updateViewerMapAttributes(@Context HttpServletRequest request,
            @PathParam("id") Integer mapId, ViewerMapAttributes viewerMapAttributes) {
        // check param
        if (viewerMapAttributes == null) {
            // A missing body gives 400 naming "attributes", and too-long tags and title are
            // rejected before the map is loaded.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "attributes"));
        }
        if (UrlTool.isTagLengthOverrun(viewerMapAttributes.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, VIEWER_MAP_KEY));
        }
        IportalResourceUtil.checkResourceNameLength(viewerMapAttributes.title);
        // Uses the same two permission steps as the other map updates.
        MapUserContext ctx = loadMapWithUser(mapId);
        if (!IportalPermissionUtils.hasAnyExpectedFinalPermission(
                ResourceEntity.ResourceType.MAP,
                mapId,
                ctx.map.userName,
                ctx.map.checkStatus,
                ctx.user,
                resourceComponent,
                IportalAuthorizeEntity.PermissionType.READWRITE.name(),
                IportalAuthorizeEntity.PermissionType.DELETE.name())) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT,
                    resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        ViewerMap oldModel = ctx.map;

        // set viewerMapAttributes' components
        viewerMapAttributes.id = mapId;
        // The update time is set on the server and the map id is forced from the path.
        viewerMapAttributes.updateTime = System.currentTimeMillis();
        // thumbnail save as file

        String oldThumbnail = viewerMapAttributes.thumbnail;
        // Copies the incoming thumbnail to its fixed storage place. A non-blank result replaces
        // the body value; a blank result keeps the body value as sent.
        String newThumbnail = IportalResourceUtil.copyThumbnailToSettledPlace(viewerMapAttributes.thumbnail, mapId, "map");

        if (StringUtils.isNotBlank(newThumbnail)) {
            viewerMapAttributes.thumbnail = newThumbnail;
        }

        // Placeholders are applied before the audit, so the check rules see the stored form.
        new PlaceholderUtils().replaceMapAttributesWithPlaceholder(request, viewerMapAttributes);

        // open the map info check --- modify map attributes -- modify checkStatus
        auditMapAttributes(viewerMapAttributes, newThumbnail, oldModel);

        // deal with picked tags
        viewerMapAttributes.tags = dealWithPickedTags(TagType.MAP, mapId, viewerMapAttributes.tags, "portal:admin:updateDeleteMaps");

        // update viewerMap attributes
        boolean updateViewerMapAttributes = viewerMapComponent.updateViewerMapAttributes(
                viewerMapAttributes, oldModel.userName);
        // Tags have already been processed by dealWithPickedTags, and the attributes were stored
        // under the original owner's name.
        MethodResult result = new MethodResult();
        result.setSucceed(updateViewerMapAttributes);

        // delete old thumbnail file
        if (StringUtils.isNotBlank(newThumbnail)) {
            // The thumbnail deleted here is the value the body sent before copying, not the one
            // stored on the map. It runs only when a copy was made, even if the update itself
            // failed.
            IportalResourceUtil.deleteOldThumbnail(oldThumbnail, mapId, "map");
        }

        if (updateViewerMapAttributes) {
            opLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTALMAPRESOURCE_EDIT_MAP_ATTR, mapId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        // check result
        Map<String, Object> customResult = new HashMap<>();
        // Reports the check status set by auditMapAttributes.
        customResult.put("checkStatus", viewerMapAttributes.checkStatus);
        result.setCustomResult(customResult);
        return result;
    }

    private void auditMapAttributes(ViewerMapAttributes viewerMapAttributes, String newThumbnail, ViewerMap oldModel) {
        // With auditing switched off for maps, the status is always SUCCESSFUL.
        if (IportalResourceCheckUtil.getResourceAuditSetting(ResourceEntity.ResourceType.MAP).enableAudit) {
            // Both sides share one placeholder layer, so layers never differ. Only title,
            // description, tags and thumbnail are compared.
            List<Layer> layers = new ArrayList<>();
            layers.add(new Layer());
            ViewerMap oldMap = new ViewerMap();
            oldMap.title = oldModel.title;
            oldMap.description = oldModel.description;
            oldMap.checkStatus = oldModel.checkStatus;
            oldMap.tags = oldModel.tags;
            oldMap.layers = layers;
            ViewerMap newMap = new ViewerMap();
            newMap.title = viewerMapAttributes.title;
            newMap.description = viewerMapAttributes.description;
            newMap.tags = viewerMapAttributes.tags;
            newMap.layers = layers;
            // The thumbnail markers differ only when a new thumbnail was copied, which makes the
            // check rules see a thumbnail change. With no copy, both thumbnails stay null.
            if (StringUtils.isNotEmpty(newThumbnail)) {
                oldMap.thumbnail = "oldThumbnail";
                newMap.thumbnail = "newThumbnail";
            }
            // LOCKED when maps need checking and the changed attributes fail the rules; SUCCESSFUL
            // otherwise.
            viewerMapAttributes.checkStatus = IportalResourceCheckUtil.isResourceNeedCheck(ResourceEntity.ResourceType.MAP)
                    && !IportalResourceCheckUtil.passMapCheckRules(newMap, oldMap) ?
                    CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;
        } else {
            viewerMapAttributes.checkStatus = CheckStatus.SUCCESSFUL;
        }
    }

    @GET
    @Path("/sharesetting")
    public List<IportalAuthorizeEntity> getShareSetting(@PathParam("id") Integer mapId) {
        // Gives 400 for a missing id and 404 for a missing map before the share settings are read.
        requireMapId(mapId);
        requireMapExists(viewerMapComponent.getViewerMapById(mapId));
        return viewerMapComponent.getShareSetting(mapId);
    }

    @Logined
    @PUT
    @Path("/sharesetting")
    public MethodResult updateMapShareSetting(@Context HttpServletRequest request,
            @PathParam("id") Integer mapId, IportalAuthorizeEntity[] authorizeEntities) {
        MethodResult result = new MethodResult();
        requireMapId(mapId);
        // Validates the entity array, then updates a single-item id list through the generic
        // resource component. That component receives the current user for its own permission
        // handling.
        IportalResourceUtil.singleUpdateCheckParameter(authorizeEntities);

        // update share settings
        boolean isSuccess = resourceComponent.updateShareSettings(
                ResourceEntity.ResourceType.MAP,
                Arrays.asList(mapId),
                Arrays.asList(authorizeEntities),
                getCurrentUser());

        result.setSucceed(isSuccess);
        if (isSuccess) {
            // Logged only when the component reports success.
            String msg = operationResourceManager.getMessage(IPortalResource.IPORTALMAPRESOURCE_EDIT_MAP_SHARESETTING, mapId.toString());
            opLogger.info(msg + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    @GET
    @Path("/visitcount")
    public Integer getMapVisitcount(@PathParam("id") Integer mapId) {
        // Only null is rejected here; the component answers for ids that do not exist.
        requireMapId(mapId);
        return viewerMapComponent.getVisitCount(mapId);
    }

    @Deprecated
    @PUT
    @Path("/status")
    public MethodResult updateMapStatus(@PathParam("id") Integer mapId,
            ViewerMapStatus viewerMapStatus) {
        requireMapId(mapId);
        MethodResult result = new MethodResult();
        // The component receives the current user and decides success.
        result.setSucceed(viewerMapComponent.updateStatusById(mapId, viewerMapStatus, getCurrentUser()));
        return result;
    }

    @GET
    @Path("/dayvisits")
    public List<MapDayVisit> getDayVisitCountByTimeRange(@Context HttpServletRequest request,
            @PathParam("id") Integer mapId) {
        // Gives 404 for a missing map before the query parameters are read.
        ViewerMap viewerMap = viewerMapComponent.getViewerMapById(mapId);
        if (viewerMap == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        Map<String, String> urlParams = getUrlParameters(request);
        // Both time bounds are required; a blank or absent value gives 400 naming both parameters.
        if (StringUtils.isBlank(urlParams.get(START_TIME_PARAM))
                || StringUtils.isBlank(urlParams.get(END_TIME_PARAM))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "please set " + START_TIME_PARAM
                    + " and " + END_TIME_PARAM + ".");
        }
        // Both bounds are parsed as long values and passed to the component unchanged.
        long startTime = Long.parseLong(urlParams.get(START_TIME_PARAM));
        long endTime = Long.parseLong(urlParams.get(END_TIME_PARAM));
        return this.viewerMapComponent.getDayVisitCountInTimeRange(mapId, startTime, endTime);
    }

    @GET
    @Path("/visitrank")
    public Integer getVisitRank(@Context HttpServletRequest request, @PathParam("id") Integer mapId) {
        Map<String, String> urlParams = getUrlParameters(request);
        // Each bound is parsed as a Long with -1 as the default, and both go to the component.
        Long startTime = UrlTool.parseParamValue(START_TIME_PARAM, urlParams, Long.class, -1L);
        Long endTime = UrlTool.parseParamValue(END_TIME_PARAM, urlParams, Long.class, -1L);
        return viewerMapComponent.getVisitRank(mapId, startTime, endTime);
    }

    @Logined
    @PUT
    @Path("/thumbnail")
    public MethodResult updateMapThumbnail(@Context HttpServletRequest request,
            @PathParam("id") Integer mapId, String thumbnailBase64) {
        MethodResult result = new MethodResult();

        // The owner is looked up before the existence check. A map that does not exist and a
        // caller without edit permission both get the same 404.
        String ownerUserName = resourceComponent.getResourceOwnerUserName(ResourceEntity.ResourceType.MAP, mapId);
        if (!resourceComponent.areResourcesExist(ResourceEntity.ResourceType.MAP, Arrays.asList(mapId))
                || !hasMapEditPermission(mapId, ownerUserName, getCurrentUser())) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        boolean updateSucceed = false;
        // A blank body gives 400 only after the existence and permission checks have passed.
        if (StringUtils.isNotBlank(thumbnailBase64)) {
            updateSucceed = viewerMapComponent.updateMapThumbnail(mapId, thumbnailBase64);
            if (updateSucceed) {
                opLogger.info(operationResourceManager.getMessage(
                        IPortalResource.IPORTALMAPSRESOURCE_PUT_THUMBNAIL, mapId.toString()) + UrlTool.getOpeLogPostfix(request));
            }
            result.setSucceed(updateSucceed);
            return result;
        }
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "base64"));
    }

    /**
     * 更新 viewer 地图的 mapboxstyle 下图层
     *
     * @param style 修改后的 mapboxstyle
     */
    @Path("mapboxstyle")
    @PUT
    @ReturnMethodResult
    @Logined
    @WebAppEditableCheck(PortalAppType.MAPSTYLER)
    public boolean updateMapBoxStyle(@PathParam("id") Integer mapId, String style) {
        // Needs edit permission through loadMapWithUser, but not the final READWRITE or DELETE
        // check that the other updates add.
        MapUserContext ctx = loadMapWithUser(mapId);
        ViewerMap viewerMap = ctx.map;
        User currentUser = ctx.user;
        // The style text replaces the themeSettings of the stored map's first layer, and the whole
        // map is written back.
        viewerMap.layers.get(0).themeSettings = style;
        return viewerMapComponent.updateViewerMap(viewerMap, currentUser);
    }

    @Path("mapboxstyle")
    @GET
    public String getMapBoxStyle(@PathParam("id") Integer mapId) {
        ViewerMap viewerMap = viewerMapComponent.getViewerMapById(mapId);
        // A missing map and a map with no layers both give a plain 404 before any permission is
        // checked.
        if(viewerMap == null || CollectionUtils.isEmpty(viewerMap.getLayers())){
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
        // A caller limited to SEARCH is refused here with 401, while resolveMapView would give
        // such a caller a restricted view.
        requireMapContentReadable(mapId, viewerMap);
        Layer layer = viewerMap.getLayers().get(0);
        // Only maps whose source type is MAPSTYLER expose a style; any other map gives 404.
        if(SourceType.MAPSTYLER.equals(viewerMap.sourceType) && layer!=null){
            return layer.themeSettings;
        }
        throw new WebApplicationException(Response.Status.NOT_FOUND);
    }

    /**
     * Same permission rules as resolveMapView: no final permission gives 409, and a restricted
     * caller gets 401 because there is no reduced form of the style.
     */
    private void requireMapContentReadable(Integer mapId, ViewerMap viewerMap) {
        User currentUser = getCurrentUser();
        String permission = IportalPermissionUtils.calcFinalHighestPermission(
                ResourceEntity.ResourceType.MAP,
                mapId,
                viewerMap.userName,
                viewerMap.checkStatus,
                currentUser,
                resourceComponent);
        if (permission == null) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT,
                    resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        boolean restricted =
                !ThreadContext.getSubject().isPermitted(IportalSecurityUtil.readMap(mapId)) &&
                        IportalAuthorizeEntity.PermissionType.SEARCH.name().equals(permission) &&
                        !viewerMapComponent.isPermitManageByUser(mapId, currentUser);
        if (restricted) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
    }

    /**
     * Carries the map and user that loadMapWithUser loaded and checked together, so write
     * endpoints reuse them instead of loading them again.
     */
    private static class MapUserContext {
        private ViewerMap map;
        private User user;
        MapUserContext(ViewerMap map, User user) { this.map = map; this.user = user; }
    }
}
