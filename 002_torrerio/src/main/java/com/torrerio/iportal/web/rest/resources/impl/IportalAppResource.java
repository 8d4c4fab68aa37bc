/*
 * Serves REST operations on a single portal app chosen by the appId path parameter: read, delete,
 * full update, attribute update, share settings, thumbnail and detail images. Each write method
 * first resolves the current user and checks access, through IportalPermissionUtils and/or
 * hasAppOperatePermission, before validating the body. It then hands persistence to the injected
 * components and writes an operation-log entry only when the component reports success.
 * Detail-image updates also rebuild the stored thumbnail from the first saved image file via
 * makeThumbnail. Detail-image updates may also reset the app's check status for auditing,
 * depending on settings read through the inherited settingManager.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAppAttributes;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ResourceCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.AppCenterConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalAppResource extends IportalJaxrsResourceBase {


    /**
     * Looks up localized texts for the HttpException messages, keyed by IPortalResource constants.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Looks up message templates for operation-log lines; each template takes the app id as its
     * argument.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    /**
     * Records successful changes; each entry is the message plus
     * UrlTool.getOpeLogPostfix(request).
     */
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalAppResource.class, operationResourceManager);
    @Autowired
    IportalAppComponent iportalAppComponent;
    @Autowired
    DepartmentComponent departmentComponent;
    @Autowired
    IportalResourceComponent resourceComponent;
    @Autowired
    CheckInfoComponent checkInfoComponent;


    public IportalAppResource() {
    }

    IportalAppResource(IportalAppComponent iportalAppComponent, IportalResourceComponent resourceComponent, CheckInfoComponent checkInfoComponent) {
        this.iportalAppComponent = iportalAppComponent;
        this.resourceComponent = resourceComponent;
        this.checkInfoComponent = checkInfoComponent;
    }


    /**
     * Assigned by getApp from the incoming request; being an instance field, it holds the
     * parameters of the most recent getApp call.
     */
    Map<String, String> urlParameters = null;

    @GET
    public IportalApp getApp(@Context HttpServletRequest request, @PathParam("appId") Integer appId) {
        urlParameters = UrlTool.buildUrlParameter(request);
        IportalApp iportalApp = iportalAppComponent.getAppById(appId);
        if (iportalApp == null) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        User currentUser = getCurrentUser();
        // Combines the owner name, check status and current user into the highest permission the
        // caller holds on this app; null means no access at all.
        String permission = IportalPermissionUtils.calcFinalHighestPermission(ResourceEntity.ResourceType.APP, appId, iportalApp.userName,
                iportalApp.checkStatus, currentUser, resourceComponent);
        if (permission == null) {
            //返回资源访问拒绝的错误码
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_CONFLICT, resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        // Placeholders in the app are replaced with values derived from the request, so returned
        // URLs match the address the client used.
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        placeholderUtils.replaceIportalAppPlaceholder(iportalApp, request);
        IportalManagerUtil.setAuthorizeEntityRoles(iportalApp.authorizeSetting);
        // A stored thumbnail reference is turned into a usable value relative to the
        // directory-services root URL of this request.
        iportalApp.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.APP, iportalApp.thumbnail, placeholderUtils.getDirectoryServicesRootURL(request));
        // Only a SEARCH-level caller who also cannot manage the app loses address, contact info
        // and share settings; any higher permission receives the full record.
        if (IportalAuthorizeEntity.PermissionType.SEARCH.name().equals(permission)) {
            if (!iportalAppComponent.isPermitManageByUser(iportalApp.id,currentUser)) {
                iportalApp.address = null;
                iportalApp.contactInfo = null;
                iportalApp.authorizeSetting = null;
            }
        }
        return iportalApp;
    }

    @Logined
    @DELETE
    public MethodResult deleteApp(@Context HttpServletRequest request, @PathParam("appId") Integer appId) {
        MethodResult result = new MethodResult();
        User currentUser = getCurrentUser();
        //删除应用
        boolean deleted = iportalAppComponent.deleteAppById(appId, currentUser);
        if (deleted) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APP_RESOURCE_DELETE, appId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(deleted);
        return result;
    }

    @Logined
    @PUT
    public MethodResult updateApp(@Context HttpServletRequest request, @PathParam("appId") Integer appId, IportalApp iportalApp) {
        // 1 检查是否是有效的用户进行的操作
        User currentUser = getCurrentUser();
        // 2 通过ID号得到应用
        IportalApp app = iportalAppComponent.getAppById(appId);
        if (app == null) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        if (!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceEntity.ResourceType.APP, app.id, app.userName,
                app.checkStatus, currentUser, resourceComponent, IportalAuthorizeEntity.PermissionType.READWRITE.name(),IportalAuthorizeEntity.PermissionType.DELETE.name())) {
            //返回资源访问拒绝的错误码
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_CONFLICT, resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        // 3 判断当前用户是否有权限修改该应用
        String username = app.userName;
        // A second gate on top of the final-permission check: the caller needs READWRITE on the
        // app or the admin app permission within their department scope.
        if (!hasAppOperatePermission(appId, currentUser, username)) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (iportalApp == null) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "iportalApp"));
        }
        if (StringUtils.isBlank(iportalApp.appName)) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "iportalApp.appName"));
        }
        IportalResourceUtil.checkResourceNameLength(iportalApp.appName);
        if (UrlTool.isTagLengthOverrun(iportalApp.tags)) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "app"));
        }
        // The address must pass UrlTool.isUrl; the supplied exception is a 400 carrying the
        // invalid-address message.
        ActionOnCondition.of(UrlTool.isUrl(iportalApp.address))
                .orElseThrow(() -> new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_APP_RESOURCE_INVALID_ADDRESS)));
        iportalApp.id = appId;
        // The owner always comes from the stored app, so a body cannot transfer ownership.
        iportalApp.userName = username;
        iportalApp.updateTime = System.currentTimeMillis();
        MethodResult result = new MethodResult();
        // Because && binds tighter than ?:, the app becomes LOCKED only when app checking is
        // enabled and the new values fail the rules compared with the stored app; otherwise it is
        // SUCCESSFUL.
        iportalApp.checkStatus = IportalResourceCheckUtil.isResourceNeedCheck(ResourceEntity.ResourceType.APP)
                && !IportalResourceCheckUtil.passAppCheckRules(iportalApp, app) ? CheckStatus.LOCKED : CheckStatus.SUCCESSFUL;

        // Images sent in the body are saved from base64 and the returned values replace them. An
        // empty or missing array clears both the images and the thumbnail.
        if (ArrayUtils.isNotEmpty(iportalApp.detailImages)) {
            iportalApp.detailImages = iportalAppComponent.saveDetailImagesByBase64(iportalApp.detailImages, appId, "app");
        } else {
            iportalApp.detailImages = new String[0];
            iportalApp.thumbnail = "";
        }
        // Tag handling takes the admin permission name, presumably to decide which tags the caller
        // may pick.
        iportalApp.tags = dealWithPickedTags(TagType.APP, appId, iportalApp.tags, "portal:admin:addUpdateDeleteApps");
        boolean update = iportalAppComponent.updateApp(iportalApp, currentUser);
        // Runs only after a successful update with images present. The thumbnail is rebuilt from
        // the first saved file; for appId 7 the path is resources/detailImages/app/7/app7_0.png.
        if (update && ArrayUtils.isNotEmpty(iportalApp.detailImages)) {
            String absoluteDir = Tool.getApplicationPath("resources/detailImages/app/"+appId + "/app" + appId + "_0.png");
            String base64Thumbnail = makeThumbnail(absoluteDir, 108.0, 110.0);
            if (StringUtils.isNotBlank(base64Thumbnail)) {
                // The overall result becomes the thumbnail update's result. If makeThumbnail
                // returns null or blank, the earlier result stands.
                update = resourceComponent.updateThumbnail(ResourceEntity.ResourceType.APP, appId, base64Thumbnail);
            }
        }
        if (update) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APP_RESOURCE_PUT, appId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(update);
        // The computed check status is returned so the client can tell whether the update is
        // awaiting review (LOCKED).
        Map<String, Object> customResult = new HashMap<String, Object>();
        customResult.put("checkStatus", iportalApp.checkStatus);
        result.setCustomResult(customResult);
        return result;
    }

    @Logined
    @PUT
    @Path("/sharesetting")
    public MethodResult updateShareSetting(@Context HttpServletRequest request, @PathParam("appId") Integer appId, IportalAuthorizeEntity[] authorizeEntities) {
        // The array is validated before Arrays.asList wraps it; wrapping a null array would throw
        // a NullPointerException instead of a proper error response.
        IportalResourceUtil.singleUpdateCheckParameter(authorizeEntities);
        List<IportalAuthorizeEntity> authorizeEntityList = Arrays.asList(authorizeEntities);
        User currentUser = getCurrentUser();
        MethodResult methodResult = new MethodResult();
        // This method does no permission check itself; the current user is passed to
        // updateShareSettings together with a one-element id list.
        boolean updateResult = resourceComponent.updateShareSettings(ResourceEntity.ResourceType.APP, Arrays.asList(appId), authorizeEntityList, currentUser);
        if (updateResult) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APP_RESOURCE_SHARESETTING_PUT, appId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        methodResult.setSucceed(updateResult);
        return methodResult;
    }

    @Logined
    @PUT
    @Path("/attributes")
    public MethodResult updateAppAttributes(@Context HttpServletRequest request, @PathParam("appId") Integer appId, IportalAppAttributes iportalApp) {
        //检查当前用户是否有应用管理权限
        User currentUser = getCurrentUser();
        // The owner is looked up by id because IportalAppAttributes carries no owner; the same
        // name is later passed to updateAppAttribute.
        String username = iportalAppComponent.getUsernameById(appId);
        // Permission is checked before the null-body check, so an unauthorized caller gets 401
        // even with an empty body.
        if (!hasAppOperatePermission(appId, currentUser, username)) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (iportalApp == null) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "app"));
        }
        // Unlike updateApp, a blank name is not rejected here; only the length check applies.
        IportalResourceUtil.checkResourceNameLength(iportalApp.appName);
        if (UrlTool.isTagLengthOverrun(iportalApp.tags)) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "app"));
        }
        MethodResult result = new MethodResult();
        iportalApp.id = appId;
        iportalApp.updateTime = System.currentTimeMillis();
        // existThumbnail keeps the value supplied in the request, so deleteOldThumbnail still
        // receives it after the field is overwritten.
        String existThumbnail = iportalApp.thumbnail;
        String thumbnail = IportalResourceUtil.copyThumbnailToSettledPlace(iportalApp.thumbnail, appId, "app");
        // A blank copy result leaves the supplied thumbnail in place and skips deletion.
        if (StringUtils.isNotBlank(thumbnail)) {
            iportalApp.thumbnail = thumbnail;
            IportalResourceUtil.deleteOldThumbnail(existThumbnail,appId,"app");
        }
        iportalApp.tags = dealWithPickedTags(TagType.APP, appId, iportalApp.tags, "portal:admin:addUpdateDeleteApps");
        new PlaceholderUtils().replaceAppAttributesWithPlaceholder(iportalApp, request);
        boolean update = iportalAppComponent.updateAppAttribute(iportalApp, username);
        if (update) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APP_RESOURCE_ATTRIBUTES_PUT, appId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(update);
        return result;
    }

    /**
     * Grants access when the user holds READWRITE on the app. Otherwise it needs the Shiro
     * permission portal:admin:addUpdateDeleteApps and, with department mode on, the owner must be
     * among the users the caller manages.
     */
    private boolean hasAppOperatePermission(Integer appId, User currentUser, String username) {
        if (iportalAppComponent.hasAppPermission(appId, currentUser, IportalAuthorizeEntity.PermissionType.READWRITE)) {
            return true;
        }
        Subject subject = ThreadContext.getSubject();
        boolean isEnableDepartment = false;
        // Department mode counts as off whenever settingManager, the portal setting or its
        // departmentSetting is null.
        if (settingManager != null && settingManager.getIportalSetting() != null && settingManager.getIportalSetting().departmentSetting != null) {
            isEnableDepartment = settingManager.getIportalSetting().departmentSetting.enable;
        }
        // With department mode off, the admin permission alone is enough; with it on, both
        // conditions must hold.
        return subject.isPermitted("portal:admin:addUpdateDeleteApps") && (!isEnableDepartment || (IportalManagerUtil.getCanManagedUserNames(departmentComponent, currentUser.name).contains(username)));
    }

    @GET
    @Path("/sharesetting")
    public List<IportalAuthorizeEntity> getAppSharesetting(@PathParam("appId") Integer appId) {
        return iportalAppComponent.getSharesetting(appId);
    }

    @Logined
    @PUT
    @Path("/thumbnail")
    public MethodResult updateAppThumbnail(@Context HttpServletRequest request, @PathParam("appId") Integer appId, String base64) {
        MethodResult result = new MethodResult();
        String username = resourceComponent.getResourceOwnerUserName(ResourceEntity.ResourceType.APP, appId);
        // A missing app and a denied caller both produce the same 404, whose message covers both
        // cases. Only after that is a blank base64 rejected with 400.
        if (resourceComponent.areResourcesExist(ResourceEntity.ResourceType.APP, Arrays.asList(appId))
                && hasAppOperatePermission(appId, getCurrentUser(), username)) {
            if (StringUtils.isNotBlank(base64)) {
                boolean update = resourceComponent.updateThumbnail(ResourceEntity.ResourceType.APP, appId, base64);
                if (update) {
                    operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APP_RESOURCE_THUMBNAIL_PUT, appId.toString()) + UrlTool.getOpeLogPostfix(request));
                }
                result.setSucceed(update);
            } else {
                throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "base64"));
            }
        } else {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        return result;
    }

    @Logined
    @PUT
    @Path("/detailimages")
    public MethodResult updateAppDetailImages(@Context HttpServletRequest request, @PathParam("appId") Integer appId, String[] base64s) {
        MethodResult result = new MethodResult();
        String username = resourceComponent.getResourceOwnerUserName(ResourceEntity.ResourceType.APP, appId);
        // Same 404 gate as updateAppThumbnail: the app must exist and the caller must pass
        // hasAppOperatePermission.
        if (resourceComponent.areResourcesExist(ResourceEntity.ResourceType.APP, Arrays.asList(appId))
                && hasAppOperatePermission(appId, getCurrentUser(), username)) {
            boolean update ;
            if (ArrayUtils.isNotEmpty(base64s)) {
                // One blank entry rejects the whole request before anything is stored.
                for (String base64 : base64s) {
                    if (StringUtils.isBlank(base64)) {
                        throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "base64s"));
                    }
                }
                update = iportalAppComponent.updateAppDetailImages(appId, base64s);
                if(update){
                    String absoluteDir = Tool.getApplicationPath("resources/detailImages/app/"+appId + "/app" + appId + "_0.png");
                    String base64Thumbnail = makeThumbnail(absoluteDir, 108.0, 110.0);
                    if (StringUtils.isNotBlank(base64Thumbnail)) {
                        update = resourceComponent.updateThumbnail(ResourceEntity.ResourceType.APP, appId, base64Thumbnail);
                    }
                }
            } else {
                // A null or empty array clears the detail images and then the thumbnail URL. The
                // && skips clearing the thumbnail if clearing the images fails.
                update = iportalAppComponent.updateAppDetailImages(appId, null) && resourceComponent.updateThumbnailByUrl(ResourceEntity.ResourceType.APP, appId, null);
            }
            if (update) {
                List<String> attributes = getAuditedAttributes();
                // An audit is triggered only when auditing is enabled, the caller lacks the admin
                // app permission, and thumbnail or detailImages is among the audited attributes.
                boolean auditIfNotAdminUserAddOrUpdate = settingManager.getIportalSetting().appCenterConfig.enableAudit
                        && !ThreadContext.getSubject().isPermitted("portal:admin:addUpdateDeleteApps")
                        && (attributes.contains("thumbnail") || attributes.contains("detailImages"));
                if (auditIfNotAdminUserAddOrUpdate) {
                    // The app is read before the status change so the previous check status can be
                    // inspected afterwards.
                    IportalApp beforeUpdate = iportalAppComponent.getAppById(appId);
                    CheckInfo checkInfo = new CheckInfo();
                    checkInfo.checkStatus = CheckStatus.UNCHECKED;
                    boolean updateCheckStatus = iportalAppComponent.updateCheckStatus(Arrays.asList(appId), checkInfo);
                    if (updateCheckStatus) {
                        IportalApp afterUpdate = iportalAppComponent.getAppById(appId);
                        // A previous status of null or UNCHECKED means a pending check already
                        // exists and is refreshed. Any other status starts a new check record
                        // built from the updated app.
                        if (beforeUpdate.checkStatus == null || beforeUpdate.checkStatus.equals(CheckStatus.UNCHECKED)) {
                            checkInfoComponent.updateUnCheckedResourceObjectInfo(new ResourceCheckInfo(ResourceEntity.ResourceType.APP, afterUpdate.id, afterUpdate));
                        } else {
                            checkInfoComponent.addResourceCheckInfo(new ResourceCheckInfo(ResourceEntity.ResourceType.APP, afterUpdate.id, afterUpdate));
                        }
                    }
                }
                operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APP_RESOURCE_DETAILIMAGE_PUT, appId.toString()) + UrlTool.getOpeLogPostfix(request));
            }
            result.setSucceed(update);
        } else {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        return result;
    }

    /**
     * 图片压缩到指定大小 压缩失败返回NULL
     *
     * @param imgPath 需要压缩的图片文件
     * @param width   基准宽
     * @param height  基准高
     * @return base64字符串
     */
    public String makeThumbnail(String imgPath, double width, double height) {
        // Missing files, formats ImageIO cannot decode (read returns null) and IOExceptions all
        // yield null; IOExceptions are also logged.
        File srcfile = new File(imgPath);
        //检查图片文件是否存在
        String thumbnailBase64 = null;
        if (srcfile.exists() && srcfile.isFile()) {
            //如果存在，则压缩图片
            try {
                Image img = ImageIO.read(srcfile);
                if (img == null) {
                    return null;
                }
                //获得图片高宽
                double scaledH = img.getHeight(null);
                double scaledW = img.getWidth(null);
                //保持原图宽高比计算目标宽高
                if (scaledW / width < scaledH / height) {
                    // DecimalFormat("0") rounds to a whole number using its default HALF_EVEN
                    // mode, and parseInt turns that text back into a number.
                    height = Integer.parseInt(new DecimalFormat("0").format(scaledH * width / scaledW));
                } else {
                    width = Integer.parseInt(new DecimalFormat("0").format(scaledW * height / scaledH));
                }
                // TYPE_INT_RGB has no alpha channel; drawImage fills transparent source pixels
                // with light gray instead.
                BufferedImage tag = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_RGB);
                Graphics g = tag.getGraphics();
                g.drawImage(img, 0, 0, (int) width, (int) height, Color.LIGHT_GRAY, null); // 绘制缩小后的图
                g.dispose();
                //将画布对象写入到输出流
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The canvas is encoded as PNG in memory, and the returned base64 string is of
                // those PNG bytes.
                ImageIO.write(tag, "png", os);
                //返回base64字符串
                thumbnailBase64 = Base64.getEncoder().encodeToString(os.toByteArray());
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }
        }
        return thumbnailBase64;
    }

    /**
     * Reads the whole file into a buffer sized from file.length() and compares its base64 encoding
     * with the given string. Any IOException gives false.
     */
    private boolean isFileContentEqual(String base64, File file) {
        boolean isEqual = false;
        try (FileInputStream fis = new FileInputStream(file)) {
            int len = (int) file.length();
            byte[] buff = new byte[len];
            fis.read(buff);
            fis.close();
            String fileBase64Str = Base64.getEncoder().encodeToString(buff);
            isEqual = fileBase64Str.equals(base64);
        } catch (IOException e) {
            isEqual = false;
        }
        return isEqual;
    }

    /**
     * Returns the app attribute names that audit covers. auditAllAttributes yields a fixed list of
     * eight names; otherwise the configured array is used, and null or empty gives an empty list.
     */
    private List<String> getAuditedAttributes() {
        AppCenterConfig appCenterConfig = settingManager.getIportalSetting().appCenterConfig;
        String[] attributes;
        if (appCenterConfig.auditAllAttributes) {
            attributes = new String[]{"appName", "description", "thumbnail", "tags", "address", "detailImages", "contactInfo", "type"};
        } else {
            attributes = appCenterConfig.auditedAttributes;
            if (ArrayUtils.isEmpty(attributes)) {
                return Collections.emptyList();
            }
        }
        // Arrays.asList returns a fixed-size view of the array; it is handed to
        // ListTool.distinctListSelf before being returned.
        List<String> attributesArray = Arrays.asList(attributes);
        ListTool.distinctListSelf(attributesArray);
        return attributesArray;
    }

}
