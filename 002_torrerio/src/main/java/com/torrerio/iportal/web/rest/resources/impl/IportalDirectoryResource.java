/*
 * Serves one portal directory, picked by the "id" path parameter. It can read the directory,
 * create a child under it, rename or update it, delete it, and attach or detach resources. Every
 * write first runs an access gate. A personal directory owned by the caller passes. Otherwise the
 * Shiro permission "portal:admin:directoryManagement" on the thread's Subject is required. Work is
 * delegated to DirectoryInfoComponent, and its boolean is wrapped in a MethodResult. Each
 * successful change writes an operation log line. New or renamed directories must have a name
 * unique among their siblings, and a child must share its parent's type.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DeleteDirOrResSetting;
import com.torrerio.iportal.web.commontypes.DirResourceSetting;
import com.torrerio.iportal.web.commontypes.DirectoryInfo;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.DirectoryInfoComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalDirectoryResource extends IportalJaxrsResourceBase {

    /**
     * Supplies the localized texts used in HttpException messages, while operationResourceManager
     * supplies the texts for the operation log.
     */
    private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);

    @Autowired
    DirectoryInfoComponent directoryInfoComponent;

    @Autowired
    IportalResourceComponent resourceComponent;

    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            "com.torrerio.iportal.web.rest.resources.IPortalResource");

    /**
     * The logger is bound to operationResourceManager, so the logger.info calls below record user
     * operations rather than debug output.
     */
    private static LocLogger logger = LogUtil.getOperationLocLogger(IportalDirectoryResource.class, operationResourceManager);

    public IportalDirectoryResource() {
    }

    IportalDirectoryResource(DirectoryInfoComponent directoryInfoComponent, IportalResourceComponent resourceComponent) {
        this.directoryInfoComponent = directoryInfoComponent;
        this.resourceComponent = resourceComponent;
    }

    /**
     * A null result from the component is reported as 400 rather than 404. Before returning,
     * placeholders in the info are replaced using values from the request.
     */
    @GET
    public DirectoryInfo getDirectoryInfo(@Context HttpServletRequest request,@PathParam("id") Integer id) {
        User user = getCurrentUser();
        DirectoryInfo info = directoryInfoComponent.getDirectoryInfo(id, user);
        if (info == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "info"));
        }
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        info = placeholderUtils.replaceDirInfoPlaceholder(info, request);
        return info;
    }

    /**
     * Throws 401 when no Subject is bound to the thread or the Subject lacks the management
     * permission, and otherwise returns normally. The add, update and access-check paths all
     * funnel into this method.
     */
    private void checkDirectoryManagementPermission() {
        Subject subject = ThreadContext.getSubject();
        if (subject == null || !subject.isPermitted("portal:admin:directoryManagement")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "has no permission to operate.");
        }
    }

    /**
     * Creates a child directory under parentDirId. The steps run in order: validate the body, load
     * the parent, check permission, derive level and type, reject duplicate names, then insert.
     */
    @Logined
    @POST
    public MethodResult addDirectory(@Context HttpServletRequest request, @PathParam("id") Integer parentDirId, BasicDirInfo basicDirInfo) {
        MethodResult methodResult;
        User user = getCurrentUser();
        if (basicDirInfo == null || basicDirInfo.dirName == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "basicDirInfo or basicDirInfo.dirName"));
        }
        // The parent must exist, so an unknown parentDirId is reported as 400.
        BasicDirInfo parentDir = directoryInfoComponent.getDirInfoById(parentDirId);
        if (parentDir == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "parentDirId"));
        }
        //公共文件夹或他人的个人文件夹需要目录管理权限
        if (!parentDir.isPersonal || (parentDir.isPersonal && !StringUtils.equals(parentDir.dirCreator, user.name))) {
            checkDirectoryManagementPermission();
        }
        // Any dirLevel and parentDirId sent by the client are overwritten; a parent at level 2
        // yields a child at level 3.
        basicDirInfo.dirLevel = parentDir.dirLevel + 1;
        basicDirInfo.parentDirId = parentDirId;
        //子文件夹的type默认等于父文件夹的type
        if (basicDirInfo.dirType == null) {
            basicDirInfo.dirType = parentDir.dirType;
        }
        //子文件夹的type必须等于父文件夹的type
        if (!basicDirInfo.dirType.equals(parentDir.dirType)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_ADDDIR_DIRTYPE_IS_NOT_SAME));
        }
        // Scopes the duplicate-name check. Under a personal parent the parent's creator is passed,
        // and under a public parent null is passed.
        String creator = parentDir.dirCreator;
        if (!parentDir.isPersonal) {
            creator = null;
        }
        boolean dirNameExist = directoryInfoComponent.verifyDirNameIsExist(basicDirInfo.dirLevel, basicDirInfo.parentDirId, basicDirInfo.dirName, parentDir.dirType, creator, parentDir.isPersonal);
        if (dirNameExist == true) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRNAME_IS_EXIST_IN_SAMEDIRLEVEL));
        }
        boolean isSuccessful = false;
        // The insert only happens when the body carries no id. With an id present, isSuccessful
        // stays false and the response reports failure without raising an error.
        if (basicDirInfo.id == null) {
            // The creator is always the caller, even when a user holding the management permission
            // adds into someone else's personal directory.
            basicDirInfo.dirCreator = user.name;
            basicDirInfo.createTime = System.currentTimeMillis();
            basicDirInfo.updateTime = basicDirInfo.createTime;
            isSuccessful = directoryInfoComponent.addDirectory(basicDirInfo);
        }
        methodResult = new MethodResult();
        methodResult.setSucceed(isSuccessful);
        if (isSuccessful) {
            // Reads basicDirInfo.id after the insert, so addDirectory must have filled in the
            // generated id by this point.
            methodResult.setNewResourceID(basicDirInfo.id.toString());
            String resourceUrl = getResourceURL(request);
            // Builds the new location by cutting the URL at the last "/parentId/" and appending
            // the new id. For example, "x/directories/5/children" with new id 12 gives
            // "x/directories/12". If "/5/" is absent, the whole URL is kept and "/12" is appended.
            methodResult.setNewResourceLocation(StringUtils.substringBeforeLast(resourceUrl, "/" + parentDirId + "/") + "/" + methodResult.getNewResourceID());
        }
        if (isSuccessful) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DIRECTORY_RESOURCE_POST, methodResult.getNewResourceID().toString()) + com.torrerio.iportal.web.utils.UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }


    /**
     * Updates the directory named by the path id. Only a non-null dirName is required in the body.
     */
    @Logined
    @PUT
    public MethodResult updateDirectory(@Context HttpServletRequest request, @PathParam("id") Integer id, BasicDirInfo basicDirInfo) {
        MethodResult methodResult;
        if (basicDirInfo == null || basicDirInfo.dirName == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "basicDirInfo or basicDirInfo.dirName"));
        }
        basicDirInfo.updateTime = System.currentTimeMillis();
        // The id from the path overrides any id sent in the body.
        basicDirInfo.id = id;
        //判断目录名称在同级目录下是否重名
        BasicDirInfo currentDir = directoryInfoComponent.getDirInfoById(id);
        if (currentDir == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "id"));
        }
        //公共文件夹或他人的个人文件夹需要目录管理权限
        if (!currentDir.isPersonal || (currentDir.isPersonal && !StringUtils.equals(currentDir.dirCreator, getCurrentUserName()))) {
            checkDirectoryManagementPermission();
        }
        // Uses the same creator scoping for the name check as addDirectory.
        String creator = currentDir.dirCreator;
        if (!currentDir.isPersonal) {
            creator = null;
        }
        // The check runs only when the name changes, so re-saving an unchanged name does not
        // collide with itself. The level, parent and type are taken from the stored directory, not
        // from the body.
        if (!StringUtils.equals(currentDir.dirName, basicDirInfo.dirName)) {
            if (directoryInfoComponent.verifyDirNameIsExist(currentDir.dirLevel, currentDir.parentDirId, basicDirInfo.dirName, currentDir.dirType, creator, currentDir.isPersonal)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        portalResourceManager.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRNAME_IS_EXIST_IN_SAMEDIRLEVEL));
            }
        }
        // Keeps the client-supplied icon path so it can be removed once the copied thumbnail
        // replaces it.
        String oldPath = basicDirInfo.icon;

        // A non-blank return is the thumbnail's new location, and it replaces the icon before
        // saving. A blank return leaves the icon as sent.
        String defaultCoverPathOfNew = IportalResourceUtil.copyThumbnailToSettledPlace(basicDirInfo.icon, basicDirInfo.id, "directory");
        if (StringUtils.isNotBlank(defaultCoverPathOfNew)){
            basicDirInfo.icon = defaultCoverPathOfNew;
        }

        boolean result = directoryInfoComponent.updateDirectory(basicDirInfo);

        // Runs after the update call regardless of its result, and only when a copy was made.
        if (StringUtils.isNotBlank(defaultCoverPathOfNew)){
            IportalResourceUtil.deleteOldThumbnail(oldPath, basicDirInfo.id, "directory");
        }

        methodResult = new MethodResult();
        methodResult.setSucceed(result);
        if (result) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DIRECTORY_RESOURCE_PUT, id.toString()) + com.torrerio.iportal.web.utils.UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }


    @Logined
    @DELETE
    public MethodResult deleteDirectory(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        MethodResult methodResult;
        //前置判定
        // 判断是否有权限
        this.checkDirectoryAccess(id);

        // Boolean.valueOf yields true only for "true" in any case. A missing parameter or any
        // other value keeps the resources.
        Map<String, String> urlParameters = com.torrerio.iportal.web.utils.UrlTool.buildUrlParameter(request);
        //  表示删除文件夹时，是否删除文件夹和子文件夹中的资源
        boolean isDeleteResources = Boolean.valueOf(urlParameters.get("isDeleteResources"));
        DeleteDirOrResSetting deleteDirOrResSetting = new DeleteDirOrResSetting();
        deleteDirOrResSetting.ids = Arrays.asList(id);
        deleteDirOrResSetting.isDeleteResources = isDeleteResources;
        boolean isSuccessful = directoryInfoComponent.deleteDirectories(deleteDirOrResSetting);
        methodResult = new MethodResult();
        methodResult.setSucceed(isSuccessful);
        //日志记录
        if (isSuccessful) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DIRECTORY_RESOURCE_DELETE, id.toString()) + com.torrerio.iportal.web.utils.UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

    /**
     * Passes an empty resource list, so the resource-ownership branch can never grant access here.
     * Only a caller-owned personal directory or the management permission passes.
     */
    private void checkDirectoryAccess(Integer directoryId) {
        this.checkDirectoryAccessWithResources(directoryId, Collections.emptyList());
    }

    /**
     * Returns without checking when the id matches no directory.
     */
    private void checkDirectoryAccessWithResources(Integer directoryId, List<Integer> resourceIds) {
        BasicDirInfo directoryInfo = this.directoryInfoComponent.getDirInfoById(directoryId);
        if (directoryInfo == null) {
            return;
        }
        // Access is granted if the caller owns this personal directory, or owns every listed
        // resource of the directory's type. For example, a public directory with resourceIds
        // [3,4], both owned by the caller, passes without the management permission. Otherwise the
        // management permission is required.
        if (!(directoryInfo.isPersonal && StringUtils.equals(directoryInfo.dirCreator, getCurrentUserName()))
                && !this.isOwnerOfAllResources(toResourceType(directoryInfo.dirType), resourceIds)) {
            checkDirectoryManagementPermission();
        }
    }

    /**
     * Stops at the first resource that fails the owner-or-admin check. An empty list returns
     * false, so "no resources" never counts as owning them all.
     */
    private boolean isOwnerOfAllResources(ResourceEntity.ResourceType type, List<Integer> resourceIds) {
        User user = getCurrentUser();
        for (Integer resourceId : resourceIds) {
            if (!this.resourceComponent.isResourceOwnerOrHasAdminRole(type, resourceId, user)) {
                return false;
            }
        }
        return CollectionUtils.isNotEmpty(resourceIds);
    }

    /**
     * Eight directory types share their constant name with ResourceType and go through valueOf.
     * IMAGEX, INSIGHTS and MAPDASHBOARD are renamed explicitly. Null and any other type return
     * null.
     */
    private ResourceEntity.ResourceType toResourceType(BasicDirInfo.DirectoryResourceType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case SERVICE:
            case DATA:
            case MAP:
            case APP:
            case SCENE:
            case NOTEBOOK:
            case DESIGN_3D:
            case GPA_MODEL:
                return ResourceEntity.ResourceType.valueOf(type.toString());
            case IMAGEX:
                return ResourceEntity.ResourceType.IMAGE_X;
            case INSIGHTS:
                return ResourceEntity.ResourceType.INSIGHTS_WORKSPACE;
            case MAPDASHBOARD:
                return ResourceEntity.ResourceType.MAP_DASHBOARD;
            default:
                return null;
        }
    }

    @Logined
    @POST
    @Path("/resources")
    public MethodResult addResources(@Context HttpServletRequest request, @PathParam("id") Integer id, DirResourceSetting dirResourceSetting) {
        MethodResult methodResult;
        // The list must be non-empty before the access check, since an empty list could never
        // satisfy the ownership branch.
        if (dirResourceSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "dirResourceSetting"));
        }
        if (CollectionUtils.isEmpty(dirResourceSetting.resourceIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "dirResourceSetting.resourceIds"));
        }
        //前置判定
        // 判断是否有权限
        this.checkDirectoryAccessWithResources(id, dirResourceSetting.resourceIds);

        boolean isSuccessful = directoryInfoComponent.addResourcesbyDirId(id, dirResourceSetting.resourceIds);
        methodResult = new MethodResult();
        methodResult.setSucceed(isSuccessful);
        //日志记录
        if (isSuccessful) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DIRECTORY_RESOURCE_RESOURCES_POST, id.toString()) + com.torrerio.iportal.web.utils.UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

    @Logined
    @DELETE
    @Path("/resources")
    public MethodResult deleteResources(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        MethodResult methodResult;
        //前置判定
        // 判断是否有权限
        this.checkDirectoryAccess(id);
        DeleteDirOrResSetting deleteDirOrResSetting = new DeleteDirOrResSetting();
        // The resources to remove come from the "deleteDirOrResSetting" query parameter as JSON.
        // Malformed JSON is reported as 400 with the parse error attached. A missing parameter, or
        // JSON that parses to null, leaves the empty default setting.
        Map<String, String> urlParameters = com.torrerio.iportal.web.utils.UrlTool.buildUrlParameter(request);
        String deleteResourceStr = urlParameters.get("deleteDirOrResSetting");
        if (StringUtils.isNotEmpty(deleteResourceStr)) {
            try {
                DeleteDirOrResSetting deleteDirOrResSettingFromParam = JSON.parseObject(deleteResourceStr, DeleteDirOrResSetting.class);
                deleteDirOrResSetting = deleteDirOrResSettingFromParam != null ? deleteDirOrResSettingFromParam : deleteDirOrResSetting;
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "setting"), e);
            }
        }
        boolean isSuccessful = directoryInfoComponent.deleteResources(id, deleteDirOrResSetting);
        methodResult = new MethodResult();
        methodResult.setSucceed(isSuccessful);
        //日志记录
        if (isSuccessful) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DIRECTORY_RESOURCE_RESOURCES_DELETE, id.toString()) + com.torrerio.iportal.web.utils.UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }
}
