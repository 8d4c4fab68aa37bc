/*
 * Serves REST endpoints for one notebook, picked by the id path parameter: reading its metadata,
 * reading or replacing its Jupyter-style JSON content, updating and deleting it, and reading or
 * changing its share settings. Handlers check existence and permissions through resourceComponent
 * and read or store the notebook through notebookComponent. Successful changes write an operation
 * log entry, and views and edits also record the operated resource with the request's Referer
 * header. Full updates and content updates need READWRITE permission or the admin permission
 * "portal:admin:updateDeleteNotebooks", narrowed by department when department settings are
 * enabled. Content must pass checkContent before any permission check or storage.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.NotebookComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalNotebookResource extends IportalJaxrsResourceBase {
    /**
     * Resolves the user-facing error messages thrown in HttpException responses.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Resolves operation-log message templates, filled with the notebook id before logging.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger logger = LogUtil.getOperationLocLogger(IportalSceneResource.class, operationResourceManager);
    /**
     * Passed to the thumbnail helpers as the resource type when copying and deleting thumbnail
     * files.
     */
    private final static String notebookType="notebook";
    /**
     * Parameter name inserted into the illegal-parameter message when updateNotebook rejects the
     * content.
     */
    private final static String contentParamName="notebook.content";

    @Autowired
    NotebookComponent notebookComponent;
    @Autowired
    IportalResourceComponent resourceComponent;
    /**
     * Only read in hasWritePermission, to list the user names an admin may manage when department
     * settings are enabled.
     */
    @Autowired
    DepartmentComponent departmentComponent;

    public IportalNotebookResource() {
    }

    /**
     * Sets the two components directly instead of through autowiring; departmentComponent stays
     * unset.
     */
    IportalNotebookResource(NotebookComponent notebookComponent, IportalResourceComponent resourceComponent) {
        this.notebookComponent = notebookComponent;
        this.resourceComponent = resourceComponent;
    }

    @GET
    public Notebook getNotebook(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        Notebook notebook = notebookComponent.getNotebookById(id);
        if (notebook == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // The visit count goes up before the permission check, so views that end up with hidden
        // content are counted too.
        resourceComponent.updateResourceVisitCount(ResourceEntity.ResourceType.NOTEBOOK, id);
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        notebook = placeholderUtils.replaceNotebookPlaceholder(notebook, request);

        // The thumbnail is resolved against the directory services root URL taken from the same
        // request as the placeholders.
        notebook.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.NOTEBOOK, notebook.thumbnail, placeholderUtils.getDirectoryServicesRootURL(request));
        User user = getCurrentUser();
        boolean hasPermission = resourceComponent.hasPermission(ResourceEntity.ResourceType.NOTEBOOK, Arrays.asList(id), user, IportalAuthorizeEntity.PermissionType.READ.toString());
        //当前用户既不可读也不可管理时，隐藏内容和授权设置
        if (!hasPermission && !resourceComponent.isPermitManageByUser(ResourceEntity.ResourceType.NOTEBOOK, id, user)) {
            // Clearing these fields withholds the body and the sharing list while the rest of the
            // metadata is still returned.
            notebook.content = null;
            notebook.authorizeSetting = null;
        } else {
            // Only a view that shows the content is recorded as a VIEW operation.
            OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.NOTEBOOK, id, OperationType.VIEW);
        }

        return notebook;
    }

    @Logined
    @PUT
    public MethodResult updateNotebook(@Context HttpServletRequest request, @PathParam("id") Integer notebookId, Notebook newNotebook) {
        // Blank content skips validation, so a body with no content can still update the other
        // fields.
        if (StringUtils.isNotBlank(newNotebook.content) && !checkContent(newNotebook.content)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, contentParamName));
        }
        IportalResourceUtil.checkResourceNameLength(newNotebook.name);
        User user = getCurrentUser();
        // The owner is read from the stored record, so the owner in the body can neither decide
        // the permission check nor change who owns the notebook.
        String userName = resourceComponent.getUserNameByResourceId(ResourceEntity.ResourceType.NOTEBOOK, notebookId);

        if (!hasWritePermission(notebookId, user, userName)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

        // Keeps the incoming path so the previous file can be removed once the thumbnail has been
        // copied to its settled place.
        String oldThumbnail=newNotebook.thumbnail;
        String iportalThumnailPath= IportalResourceUtil.copyThumbnailToSettledPlace(newNotebook.thumbnail,notebookId, notebookType);
        if(StringUtils.isNotBlank(iportalThumnailPath)) {
            newNotebook.thumbnail=iportalThumnailPath;
        }
        
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // Turns request-specific URLs back into placeholders, the reverse of what getNotebook does
        // when reading.
        placeholderUtils.replaceNotebookWithPlaceholder(request, newNotebook);
        MethodResult methodResult = new MethodResult();
        newNotebook.id = notebookId;
        newNotebook.userName = userName;
        newNotebook.updateTime = System.currentTimeMillis();
        // Tags are resolved with the admin permission string, the same one that grants write
        // access in hasWritePermission.
        newNotebook.tags = dealWithPickedTags(TagType.NOTEBOOK, notebookId, newNotebook.tags, "portal:admin:updateDeleteNotebooks");
        methodResult.setSucceed(notebookComponent.updateNotebook(newNotebook));

        // The old thumbnail is deleted only when a new settled path was produced, and this happens
        // whether or not the update succeeded.
        if(StringUtils.isNotBlank(iportalThumnailPath)) {
            IportalResourceUtil.deleteOldThumbnail(oldThumbnail, notebookId, notebookType);
        }

        // The log entry and the EDIT record are written only when the component reports success.
        if (methodResult.isSucceed()) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_NOTEBOOK_RESOURCE_PUT, notebookId.toString()) + UrlTool.getOpeLogPostfix(request));
            OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.NOTEBOOK, notebookId, OperationType.EDIT);
        }
        return methodResult;
    }

    /**
     * True if the user has READ permission on the notebook or may manage it. This is the same pair
     * of checks getNotebook uses to decide whether to hide the content.
     */
    private boolean hasReadOrManagePermission(Integer notebookId, User user) {
        return resourceComponent.hasPermission(ResourceEntity.ResourceType.NOTEBOOK, Arrays.asList(notebookId), user, IportalAuthorizeEntity.PermissionType.READ.toString())
                || resourceComponent.isPermitManageByUser(ResourceEntity.ResourceType.NOTEBOOK, notebookId, user);
    }

    /**
     * Grants write access for READWRITE permission. An admin with
     * "portal:admin:updateDeleteNotebooks" also gets it, with one limit: when department settings
     * exist and are enabled, the owner must be among the user names this admin can manage. If
     * settingManager, the setting or its departmentSetting is null, the department limit is
     * treated as off.
     */
    private boolean hasWritePermission(Integer notebookId, User user, String userName) {
        return resourceComponent.hasPermission(ResourceEntity.ResourceType.NOTEBOOK, Arrays.asList(notebookId), user, IportalAuthorizeEntity.PermissionType.READWRITE.toString()) ||
                (ThreadContext.getSubject().isPermitted("portal:admin:updateDeleteNotebooks") &&
                        (!(settingManager != null && settingManager.getIportalSetting() != null && settingManager.getIportalSetting().departmentSetting != null
                                ? settingManager.getIportalSetting().departmentSetting.enable : false) ||
                                IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name).contains(userName)));
    }

    @DELETE
    @Logined
    public MethodResult deleteNotebookById(@Context HttpServletRequest request, @PathParam("id") Integer notebookId) {
        User user = getCurrentUser();
        MethodResult methodResult = new MethodResult();
        // Permission is not checked here; the current user is passed to
        // notebookComponent.deleteNotebook, and only its success triggers the log entry.
        methodResult.setSucceed(notebookComponent.deleteNotebook(user, notebookId));
        if (methodResult.isSucceed()) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_NOTEBOOK_RESOURCE_DELETE, notebookId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

    @PUT
    @Logined
    @Path("/content")
    public MethodResult updateNotebookContent(@Context HttpServletRequest request, @PathParam("id") Integer notebookId, String content) {
        if (!checkContent(content)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        User user = getCurrentUser();
        String userName = resourceComponent.getUserNameByResourceId(ResourceEntity.ResourceType.NOTEBOOK, notebookId);

        if (!hasWritePermission(notebookId, user, userName)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(notebookComponent.updateNotebookContent(notebookId, content));
        return methodResult;
    }

    //===========权限相关====================================
    @PUT
    @Path("/sharesetting")
    @Logined
    public MethodResult updateShareSetting(@Context HttpServletRequest request, @PathParam("id") Integer notebookId, IportalAuthorizeEntity[] authorizeEntities) {
        // Parameters are validated before anything is changed; the current user is then passed on
        // with the settings for updateShareSettings to apply.
        IportalResourceUtil.singleUpdateCheckParameter(authorizeEntities);
        List<IportalAuthorizeEntity> authorizeSetting = Arrays.asList(authorizeEntities);
        User user = getCurrentUser();
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(resourceComponent.updateShareSettings(ResourceEntity.ResourceType.NOTEBOOK, Arrays.asList(notebookId), authorizeSetting, user));
        if (methodResult.isSucceed()) {
            logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_NOTEBOOK_RESOURCE_SHARESETTING_PUT, notebookId.toString()) + UrlTool.getOpeLogPostfix(request));
        }
        return methodResult;
    }

    @GET
    @Path("/sharesetting")
    public List<IportalAuthorizeEntity> getShareSetting(@PathParam("id") Integer notebookId) {
        // Existence is checked before permission, so a missing notebook gives 404 instead of 401.
        if (!resourceComponent.areResourcesExist(ResourceEntity.ResourceType.NOTEBOOK, Arrays.asList(notebookId))) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // Share settings are readable by anyone who may read or manage the notebook, not only by
        // writers.
        if (!hasReadOrManagePermission(notebookId, getCurrentUser())) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        return resourceComponent.getShareSetting(ResourceEntity.ResourceType.NOTEBOOK, notebookId);
    }

    @GET
    @Path("/content")
    public String getContent(@PathParam("id") Integer notebookId) {
        if (!resourceComponent.areResourcesExist(ResourceEntity.ResourceType.NOTEBOOK, Arrays.asList(notebookId))) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        if (!hasReadOrManagePermission(notebookId, getCurrentUser())) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        // Returned as the raw stored string.
        return notebookComponent.getNotebookContent(notebookId);
    }


    /**
     * 判断Jupyter参数content是否合法
     * {
     *     metadata:{language_info, kernelspec},
     *     cells:[{
     *         cell_type,
     *         metadata,
     *         source
     *     }]
     * }
     * metadata为空对象时也视为合法
     */
    public boolean checkContent(String contentJson) {
        // Parse failures, wrong value types (such as metadata given as a string), and null-pointer
        // errors all end in the catch below and give false.
        try {
            JSONObject jsonObject = new JSONObject(contentJson);
            if (!jsonObject.has("metadata") || !jsonObject.has("cells")) {
                return false;
            }
            // getJSONObject and getJSONArray throw if the values have the wrong type, so cells
            // must be an array and metadata an object.
            JSONObject metadata = jsonObject.getJSONObject("metadata");
            JSONArray cells = jsonObject.getJSONArray("cells");
            // Empty metadata passes, as in {"metadata":{},"cells":[]}. Non-empty metadata needs
            // both keys, so {"metadata":{"kernelspec":{}},"cells":[]} is rejected because
            // language_info is missing.
            if(metadata.length()!=0 && (!metadata.has("language_info")||!metadata.has("kernelspec"))){
                return false;
            }

            // An empty cells array passes. Each element must be an object, or getJSONObject
            // throws, and must have all three keys; only their presence is checked, not their
            // values.
            for (int i = 0; i < cells.length(); i++) {
                JSONObject cell = cells.getJSONObject(i);
                if (!cell.has("cell_type") || !cell.has("source") ||
                        !cell.has("metadata")) {
                    return false;
                }
            }

            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

}
