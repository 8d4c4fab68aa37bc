/*
 * Serves REST endpoints for one scene, chosen by the id path parameter: read it, replace it whole
 * or only its name, description, tags and thumbnail, delete it, read or replace its share
 * settings, and replace its thumbnail. The two update endpoints follow the same order. They look
 * up the owner and call hasEditPermission, validate the body, move any new thumbnail into place,
 * swap request-specific URLs for placeholders, re-check a READWRITE or DELETE final permission
 * against the stored scene, and set an audit check status before saving through the scene
 * component. Reading runs the other way: placeholders are expanded against the request, and the
 * url, content and sharing are stripped for callers that only hold SEARCH permission. Successful
 * writes go to the operation log, and views and full edits are also recorded as operated resources
 * for the current user.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.security.IportalSecurityUtil;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.SceneAccessRecord;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.WebAppEditableCheck;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.server.config.ResourceAuditSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 场景管理相关接口
 */
@JaxrsResource
public class IportalSceneResource extends IportalJaxrsResourceBase {

    private final static String editFlagKey = "isEdit";
    /**
     * Resource type passed when copying or deleting thumbnails, and used as the argument of the
     * tag-length error message.
     */
    private static final String sceneResourceType = "scene";
    /**
     * Message bundle that builds operation-log text from the same key class that resourceManager
     * uses for error messages.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            "com.torrerio.iportal.web.rest.resources.IPortalResource");
    /**
     * Logs each successful write, with the message from operationResourceManager followed by
     * UrlTool.getOpeLogPostfix for the request.
     */
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalSceneResource.class,
            operationResourceManager);
    /**
     * Supplies the localized text of every HttpException thrown here.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Scene store used for lookup, owner lookup, update, delete, visit counts, access records,
     * share settings and READWRITE checks.
     */
    @Autowired
    SceneInfoComponent sceneInfoComponent;

    /**
     * Used only by hasEditPermission, to list the users an admin may manage when departments are
     * enabled.
     */
    @Autowired
    DepartmentComponent departmentComponent;

    /**
     * Computes permissions and holds share settings, existence checks and thumbnail writes for
     * scenes.
     */
    @Autowired
    IportalResourceComponent resourceComponent;

    @Autowired
    CheckInfoComponent checkInfoComponent;

    /**
     * No-argument constructor; the components are filled by field injection.
     */
    public IportalSceneResource() {
    }

    /**
     * Package-private constructor that sets only the scene and resource components, so
     * departmentComponent and checkInfoComponent stay unset.
     */
    IportalSceneResource(SceneInfoComponent sceneInfoComponent, IportalResourceComponent resourceComponent) {
        this.sceneInfoComponent = sceneInfoComponent;
        this.resourceComponent = resourceComponent;

    }

    /**
     * Held on the instance, not per call; it stays null until getSceneInfo runs and then keeps the
     * parameters of the last such request.
     */
    Map<String, String> urlParameters = null;

    /**
     * Returns one scene after a permission check, counts the visit, and expands placeholders;
     * fields are hidden for SEARCH-only callers.
     */
    @GET
    public SceneInfo getSceneInfo(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        urlParameters = UrlTool.buildUrlParameter(request);
        SceneInfo sceneInfo = sceneInfoComponent.getSceneInfoById(id);
        // A missing scene gives 404 before any permission is worked out, so an unknown id never
        // shows as denied.
        if (sceneInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        User currentUser = getCurrentUser();
        // Final highest permission comes from the owner, the check status and the current user;
        // null means no access at all and gives 409.
        String permission = IportalPermissionUtils.calcFinalHighestPermission(ResourceType.SCENE, id, sceneInfo.userName,sceneInfo.checkStatus,
            currentUser, resourceComponent);
        if (permission == null){
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT, resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        // 更新场景访问次数
        sceneInfoComponent.updateSceneVisitCount(id);
        // The visit count and access record are written only after the permission check passes,
        // with the scene name, caller name, remote address and time in milliseconds.
        sceneInfoComponent.addAccessRecord(new SceneAccessRecord(sceneInfo.id, sceneInfo.name, getCurrentUserName(), request.getRemoteAddr(),
                System.currentTimeMillis()));
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // Placeholders stored by the update endpoints are turned back into URLs for this request,
        // and the thumbnail is resolved against the directory services root.
        sceneInfo = placeholderUtils.replaceSceneInfoPlaceholder(sceneInfo, request);
        sceneInfo.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceType.SCENE, sceneInfo.thumbnail, placeholderUtils.getDirectoryServicesRootURL(request));


        // For example, with permission SEARCH, no manage right and no readScene grant, url,
        // content and authorizeSetting come back null and no view is recorded; any other
        // permission keeps them and records a VIEW.
        if (IportalAuthorizeEntity.PermissionType.SEARCH.name().equals(permission)
                && !resourceComponent.isPermitManageByUser(ResourceType.SCENE, sceneInfo.id, currentUser)
                && !ThreadContext.getSubject().isPermitted(IportalSecurityUtil.readScene(sceneInfo.id))) {
            // 删除不能查看的内容
            sceneInfo.url = null;
            sceneInfo.content = null;
            sceneInfo.authorizeSetting = null;
        } else {
            {// 操作过的场景
                // The Referer header goes with the user name, so the operated-resource record
                // notes where the view came from.
                OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"),
                        ResourceType.SCENE, id, OperationType.VIEW);
            }
        }

        return sceneInfo;
    }

    /**
     * Replaces a whole scene. The id comes from the path and the owner from the store, so both
     * values in the body are overwritten.
     */
    @Logined
    @PUT
    @WebAppEditableCheck(PortalAppType.EARTH)
    public MethodResult updateSceneInfo(@Context HttpServletRequest request, @PathParam("id") Integer id, SceneInfo sceneInfo) {
        User currentUser = getCurrentUser();

        // The stored owner is read first; it feeds the edit check and later replaces userName in
        // the body.
        String userName = sceneInfoComponent.getUserNameBySceneId(id);
        // Authorization is checked before the body, so a caller without edit rights gets 401 even
        // when the body is missing.
        if ((!hasEditPermission(id, currentUser, userName))) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (sceneInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "sceneInfo"));
        }
        IportalResourceUtil.checkResourceNameLength(sceneInfo.name);
        // Over-long tags give 400, naming the scene resource type in the message.
        if (UrlTool.isTagLengthOverrun(sceneInfo.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN,
                    sceneResourceType));
        }

        sceneInfo.id = id;
        sceneInfo.userName = userName;
        // Keeps the thumbnail path as sent; it is deleted below only when the copy returns a new,
        // non-blank path.
        String oldThumbnail = sceneInfo.thumbnail;
        String newThumbnail = IportalResourceUtil.copyThumbnailToSettledPlace(sceneInfo.thumbnail, id, sceneResourceType);
        if (StringUtils.isNotBlank(newThumbnail)) {
            sceneInfo.thumbnail = newThumbnail;
        }

        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // Request-specific URLs in the body are replaced by placeholders before saving, the
        // reverse of getSceneInfo.
        placeholderUtils.replaceSceneInfoWithPlaceholder(request, sceneInfo);
        sceneInfo.updateTime = System.currentTimeMillis();
        // Tags go through the inherited tag handling with the same admin permission string that
        // hasEditPermission checks.
        sceneInfo.tags = dealWithPickedTags(TagType.SCENE, id, sceneInfo.tags, "portal:admin:updateDeleteScenes");
        // The stored scene is fetched only after the thumbnail copy and tag handling, so a deleted
        // scene still gives 404 at this point.
        SceneInfo oldEntity = sceneInfoComponent.getSceneInfoById(id);
        if (oldEntity == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // A second gate: the stored owner and check status must give READWRITE or DELETE, or the
        // call fails with 409.
        if(!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceType.SCENE,id, oldEntity.userName,oldEntity.checkStatus, currentUser, 
            resourceComponent, IportalAuthorizeEntity.PermissionType.READWRITE.name(), IportalAuthorizeEntity.PermissionType.DELETE.name())){
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT, resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        // 为了保证各参数的值不为空值，对于与oldEntity存在交叉的字段，若前端赋值为空，以oldEntity为准。
        Optional.ofNullable(sceneInfo.authorizeSetting).ifPresent((and -> sceneInfo.authorizeSetting = IportalPermissionUtils.addDefaultPermission(sceneInfo.authorizeSetting, sceneInfo.userName)));
        // A supplied authorizeSetting has already had the owner's default permission added; a null
        // one falls back to the stored setting, so leaving it out does not clear sharing.
        sceneInfo.authorizeSetting = Optional.ofNullable(sceneInfo.authorizeSetting).orElse(oldEntity.authorizeSetting);
        // LOCKED only when scene audit is required and the fastjson copies of the new and stored
        // scene fail the check rules; for example, with audit not required the result is always
        // SUCCESSFUL.
        sceneInfo.checkStatus = (IportalResourceCheckUtil.isResourceNeedCheck(ResourceType.SCENE) &&
                !IportalResourceCheckUtil.passResourceCheckRules(ResourceType.SCENE, JSON.parseObject(JSON.toJSONString(sceneInfo)), JSON.parseObject(JSON.toJSONString(oldEntity)))) ? CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;
        boolean b = sceneInfoComponent.updateSceneInfo(sceneInfo, currentUser);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(b);
        Map<String, Object> map = new HashMap<>();
        // The computed check status goes back to the client, so it can tell a saved edit from one
        // held for review.
        map.put("checkStatus", sceneInfo.checkStatus);
        methodResult.setCustomResult(map);
        // The old thumbnail file goes only when a new one was put in place.
        if (StringUtils.isNotBlank(newThumbnail)) {
            IportalResourceUtil.deleteOldThumbnail(oldThumbnail, id, sceneResourceType);
        }
        // The log entry and the EDIT operated-resource record are both made only when the update
        // succeeds.
        if (methodResult.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTAL_SCENE_RESOURCE_PUT,
                    id.toString())
                    + UrlTool.getOpeLogPostfix(request));
            {// 操作过的场景
                OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"),
                        ResourceType.SCENE, id, OperationType.EDIT);
            }
        }
        return methodResult;
    }

    /**
     * Updates only the descriptive attributes. There is no editable-app check, and no
     * operated-resource record is made here.
     */
    @Logined
    @PUT
    @Path("/attributes")
    public MethodResult updateSceneInfoAttributes(@Context HttpServletRequest request, @PathParam("id") Integer id,
            SceneInfoAttributes sceneInfoAttributes) {
        User currentUser = getCurrentUser();

        String userName = sceneInfoComponent.getUserNameBySceneId(id);
        if ((!hasEditPermission(id, currentUser, userName))) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (sceneInfoAttributes == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "attributes"));
        }
        IportalResourceUtil.checkResourceNameLength(sceneInfoAttributes.name);
        if (UrlTool.isTagLengthOverrun(sceneInfoAttributes.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN,
                    sceneResourceType));
        }

        // The path id overrides the body id, and the update time is stamped before any other step.
        sceneInfoAttributes.id = id;
        sceneInfoAttributes.updateTime = System.currentTimeMillis();
        String oldThumbnail = sceneInfoAttributes.thumbnail;
        String newThumbnail = IportalResourceUtil.copyThumbnailToSettledPlace(sceneInfoAttributes.thumbnail, id, sceneResourceType);
        if (StringUtils.isNotBlank(newThumbnail)) {
            sceneInfoAttributes.thumbnail = newThumbnail;
        }
        // The scene's existence is checked only after the thumbnail has been copied.
        SceneInfo oldSceneInfo = sceneInfoComponent.getSceneInfoById(id);
        if (oldSceneInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        if(!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceType.SCENE,id, oldSceneInfo.userName,oldSceneInfo.checkStatus, currentUser, 
            resourceComponent, IportalAuthorizeEntity.PermissionType.READWRITE.name(), IportalAuthorizeEntity.PermissionType.DELETE.name())){
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT, resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        // The audit status is computed before tag handling and placeholder swapping, so the rules
        // see the tags as sent and the thumbnail after copying.
        applyAuditCheckStatus(sceneInfoAttributes, oldSceneInfo);
        sceneInfoAttributes.tags = dealWithPickedTags(TagType.SCENE, id, sceneInfoAttributes.tags, "portal:admin:updateDeleteScenes");
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        placeholderUtils.replaceSceneAttributesWithPlaceholder(request, sceneInfoAttributes);
        MethodResult methodResult = new MethodResult();
        // The owner name, not the current user, is passed to the attribute update.
        methodResult.setSucceed(sceneInfoComponent.updateSceneInfoAttributes(sceneInfoAttributes, userName));

        Map<String, Object> map = new HashMap<>();
        map.put("checkStatus", sceneInfoAttributes.checkStatus);
        methodResult.setCustomResult(map);
        if (StringUtils.isNotBlank(newThumbnail)) {
            IportalResourceUtil.deleteOldThumbnail(oldThumbnail, id, sceneResourceType);
        }
        // Logged on success only.
        if (methodResult.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTAL_SCENE_RESOURCE_ATTRIBUTES_PUT,
                    id.toString())
                    + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

    /**
     * Sets the attributes' check status by comparing only name, description, tags and thumbnail
     * with the stored scene. The stored scene is copied through a JSON round trip and its content
     * is cleared, so the caller's object stays unchanged and content plays no part in the rules.
     * If auditing is off, the status is SUCCESSFUL without consulting the rules.
     */
    private void applyAuditCheckStatus(SceneInfoAttributes sceneInfoAttributes, SceneInfo oldSceneInfo) {
        ResourceAuditSetting resourceAuditSetting = IportalResourceCheckUtil.getResourceAuditSetting(ResourceType.SCENE);
        oldSceneInfo = JSON.parseObject(JSON.toJSONString(oldSceneInfo), SceneInfo.class);
        oldSceneInfo.content = null;
        if (resourceAuditSetting.enableAudit) { // 开启审核
            // Only four fields are filled, so every other field of the candidate keeps its default
            // value when it is compared.
            SceneInfo newInfo = new SceneInfo();
            newInfo.name = sceneInfoAttributes.name;
            newInfo.description = sceneInfoAttributes.description;
            newInfo.tags = sceneInfoAttributes.tags;
            newInfo.thumbnail = sceneInfoAttributes.thumbnail;
            // Even with auditing on, the status is SUCCESSFUL unless a scene check is required and
            // the rules fail.
            sceneInfoAttributes.checkStatus = (IportalResourceCheckUtil.isResourceNeedCheck(ResourceType.SCENE) &&
                    !IportalResourceCheckUtil.passResourceCheckRules(ResourceType.SCENE, JSON.parseObject(JSON.toJSONString(newInfo)), JSON.parseObject(JSON.toJSONString(oldSceneInfo)))) ? CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;

        } else {
            sceneInfoAttributes.checkStatus = CheckStatus.SUCCESSFUL;
        }

    }

    // 场景的编辑权限，编辑是指：
    // 1. 有读写权限
    // 2. 管理员可读写部门用户的场景
    private boolean hasEditPermission(Integer resourceId, User currentUser, String userName) {
        // 先判断用户是否对该场景拥有读写权限
        if (sceneInfoComponent.hasPermission(resourceId, currentUser, IportalAuthorizeEntity.PermissionType.READWRITE)) {
            return true;
        }
        // 若用户无读写权限，进一步判断是否为管理员管理自己部门的场景
        boolean isAdmin;
        Subject subject = ThreadContext.getSubject();
        isAdmin = subject.isPermitted("portal:admin:updateDeleteScenes");
        boolean enableDepartment = false;
        // A missing setting manager, portal setting or department setting counts as departments
        // disabled.
        if (settingManager != null && settingManager.getIportalSetting() != null
                && settingManager.getIportalSetting().departmentSetting != null) {
            enableDepartment = settingManager.getIportalSetting().departmentSetting.enable;
        }
        // Short-circuit evaluation means the department lookup runs only for admins with
        // departments enabled.
        return isAdmin && (!enableDepartment || IportalManagerUtil.getCanManagedUserNames(departmentComponent, currentUser.name).contains(userName));
    }

    /**
     * Deletes through the component with the current user; the component's boolean alone decides
     * the result and whether anything is logged.
     */
    @Logined
    @DELETE
    public MethodResult deleteSceneInfo(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        boolean succeed = sceneInfoComponent.deleteSceneInfo(id, getCurrentUser());
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(succeed);
        if (methodResult.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTAL_SCENE_RESOURCE_DELETE,
                    id.toString())
                    + UrlTool.getOpeLogPostfix(request));

        }
        return methodResult;
    }

    @Logined
    @PUT
    @Path("/sharesetting")
    public MethodResult updateSceneShareSetting(@Context HttpServletRequest request, @PathParam("id") Integer id,
            IportalAuthorizeEntity[] authorizeSetting) {
        // The authorize array is validated before it is turned into a list.
        IportalResourceUtil.singleUpdateCheckParameter(authorizeSetting);
        MethodResult methodResult = new MethodResult();
        // updateShareSettings takes a list of ids, so the single path id is wrapped in a
        // one-element list.
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(id);
        User currentUser = getCurrentUser();
        methodResult.setSucceed(resourceComponent.updateShareSettings(ResourceType.SCENE, ids,
                Arrays.asList(authorizeSetting), currentUser));
        if (methodResult.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTAL_SCENE_RESOURCE_SHARESETTING_PUT,
                    id.toString())
                    + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

    /**
     * Returns the share settings exactly as the scene component lists them.
     */
    @GET
    @Path("/sharesetting")
    public List<IportalAuthorizeEntity> getSceneShareSetting(@PathParam("id") Integer id) {
        return sceneInfoComponent.getSceneShareSetting(id);
    }

    /**
     * Replaces the thumbnail with a base64 string taken from the raw request body.
     */
    @PUT
    @Path("/thumbnail")
    public MethodResult updateThumbnail(@Context HttpServletRequest request,
            @PathParam("id") Integer id, String base64) {
        String userName = sceneInfoComponent.getUserNameBySceneId(id);
        User currentUser = getCurrentUser();
        // A missing scene and a caller without edit rights give the same 404 message, and
        // existence is tested first.
        if (!resourceComponent.areResourcesExist(ResourceEntity.ResourceType.SCENE, Arrays
                .asList(id)) || !hasEditPermission(id, currentUser, userName)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        MethodResult methodResult = new MethodResult();
        // A blank body is rejected with 400 only after the permission check.
        if (StringUtils.isBlank(base64)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "base64"));
        }
        // The component writes the thumbnail, and its boolean becomes the result and decides
        // whether the operation is logged.
        boolean succeed = resourceComponent.updateThumbnail(ResourceType.SCENE, id, base64);
        methodResult.setSucceed(succeed);
        if (methodResult.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_SCENE_RESOURCE_THUMBNAIL_PUT, id)
                    + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

}
