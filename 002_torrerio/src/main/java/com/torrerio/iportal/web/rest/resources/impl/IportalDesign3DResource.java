/*
 * Serves one 3D design, picked by the "id" path parameter: reading it, editing its attributes or
 * its content, replacing its thumbnail, and reading its share settings. A read fetches the design
 * through design3DComponent, which also bumps its visit count and stores an access record.
 * resourceComponent then decides whether the caller may see the content and the authorize
 * settings. Each write checks name and tag length, looks up the stored creator, and passes only if
 * canManageDesign3D accepts the caller. Successful views and edits are recorded through
 * OperatedResourceUtil, together with the request's Referer header.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSONValidator;
import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.Design3DAccessRecord;
import com.torrerio.iportal.web.commontypes.Design3DAttributes;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.Design3DComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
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

@JaxrsResource
public class IportalDesign3DResource extends IportalJaxrsResourceBase {

    /**
     * typedResourceManager builds the localized messages placed in HttpException responses, while
     * operationResourceManager builds the operation-log text written by logger.
     */
    private static final TypedResourceManager<IPortalResource> typedResourceManager = new TypedResourceManager<IPortalResource>(
            IPortalResource.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(IPortalResource.class.getName());
    private static LocLogger logger = LogUtil.getOperationLocLogger(IportalDesign3DResource.class,  operationResourceManager);

    @Autowired
    Design3DComponent design3DComponent;

    @Autowired
    IportalResourceComponent resourceComponent;

    @Autowired
    DepartmentComponent departmentComponent;

    /**
     * Replaces all three autowired components in one call; every request method below uses
     * whichever instances were set last.
     */
    public void setComponent(Design3DComponent component, IportalResourceComponent resourceComponent, DepartmentComponent departmentComponent){
        this.design3DComponent = component;
        this.resourceComponent = resourceComponent;
        this.departmentComponent = departmentComponent;
    }

    /**
     * <p>Description: 根据id 查询一个三维数据实体</p>
     */
    @GET
    public Design3D getDesign3D(@Context HttpServletRequest request,@PathParam("id")Integer id) {
        // Declared outside the try block but assigned only inside it, after the design has been
        // found.
        String httpHost = null;
        Design3D design3D = null;
        try {
            // A null result ends the request with 404; the catch clause below handles only
            // InvalidLicenseException.
            design3D = this.design3DComponent.selectDesign3DById(id);
            if(design3D == null){
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
            }
            // The visit count and the access record are written before the permission check
            // further down, so a caller who later gets the content stripped is still counted and
            // recorded.
            this.design3DComponent.updateDesign3DVisitCount(id);
            // The record stores the design's id and name, the current user name, the client
            // address and the time in epoch milliseconds.
            this.design3DComponent.addAccessRecord(new Design3DAccessRecord(design3D.id, design3D.name, getCurrentUserName(), request.getRemoteAddr(), System.currentTimeMillis()));

            //处理分享设置的角色信息
            IportalManagerUtil.setAuthorizeEntityRoles(design3D.authorizeSetting);
            //处理缩略图为占位符时的相对路径
            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            // The root URL is worked out from this request; it replaces the
            // "${iportalDirectoryServicesRootUrl}" placeholder in the stored thumbnail, and
            // resolveThumbnail then receives the same host.
            httpHost = placeholderUtils.getDirectoryServicesRootURL(request);
            design3D.thumbnail = placeholderUtils.replaceStringByPlaceholder(design3D.thumbnail, "${iportalDirectoryServicesRootUrl}", httpHost);
            design3D.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.DESIGN_3D, design3D.thumbnail, httpHost);
        } catch (InvalidLicenseException e) {
            // A license failure turns into a 500 carrying the exception's message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }
        User user = this.getCurrentUser();
        // READ is checked against a one-element id list; a caller who lacks READ and also cannot
        // manage the design still gets the metadata, but content and authorizeSetting come back
        // null and no VIEW is recorded.
        boolean isOnlyReadPermission = this.resourceComponent.hasPermission(ResourceEntity.ResourceType.DESIGN_3D, Arrays.asList(id),user, IportalAuthorizeEntity.PermissionType.READ.toString());
        if (!isOnlyReadPermission && !this.resourceComponent.isPermitManageByUser(ResourceEntity.ResourceType.DESIGN_3D, id, user)) {
            design3D.content =null;
            design3D.authorizeSetting = null;
        } else {
            OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.DESIGN_3D, id, OperationType.VIEW);
        }
        return design3D;
    }

    /**
     * <p>Description: 修改一个三维数据的基础属性 e.g name description thumbnail tags</p>
     *
     * @param id     三维数据id
     * @param design 三维数据实体信息
     * @return {@link MethodResult}修改结果
     */
    @Path("/attributes")
    @PUT
    public MethodResult updateDesign3D(@Context HttpServletRequest request, @PathParam("id") Integer id, Design3D design) {
        // Both the path id and the request body must be present; otherwise 400 with the "parameter
        // is null" message for 3D_DESIGN.
        if (id != null && design != null) {
             IportalResourceUtil.checkResourceNameLength(design.name);
            if (UrlTool.isTagLengthOverrun(design.tags)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "3D_DESIGN"));
            }
            User user = this.getCurrentUser();
            // The creator is read once; it is used for the permission check and is also passed to
            // updateDesign3DAttribute.
            String creator = this.design3DComponent.selectCreatorByDesign3DId(id);
            boolean authorize = this.canManageDesign3D(id, user, creator);
            if (!authorize) {
                // A caller who fails canManageDesign3D gets 401.
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, typedResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
            } else {
                // Only id, name, description, thumbnail, tags and updateTime are carried over, so
                // any content in the body is ignored here.
                Design3DAttributes design3DAttributes = new Design3DAttributes();
                design3DAttributes.id = id;
                design3DAttributes.description = design.description;
                design3DAttributes.name = design.name;
                // Converts the real thumbnail path sent by the client back into placeholder form,
                // the reverse of the substitution done in getDesign3D.
                design3DAttributes.thumbnail = new PlaceholderUtils().replaceRealPathWithPlaceholder(request, design.thumbnail);
                // Picked-tag handling is given the admin permission string that canManageDesign3D
                // also checks.
                design3DAttributes.tags = this.dealWithPickedTags(TagType.DESIGN_3D, id, design.tags, "portal:admin:updateDeleteDesign3Ds");
                design3DAttributes.updateTime = System.currentTimeMillis();
                boolean success = this.design3DComponent.updateDesign3DAttribute(design3DAttributes, creator);
                // A false result from the component becomes a 400 "update failed", and no EDIT is
                // recorded.
                if (!success) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_RESOURCE_UPDATE_FAILED));
                } else {
                    OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.DESIGN_3D, id, OperationType.EDIT);
                    MethodResult methodResult = new MethodResult();
                    methodResult.setSucceed(true);
                    return methodResult;
                }
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "3D_DESIGN"));
        }
    }

    /**
     * <p>Description: 修改三维场景实体对象的三维内容 e.g content</p>
     *
     * @param id     三维数据id
     * @param design 三维数据实体信息
     * @return {@link PostResult}修改结果
     */
    @PUT
    public PostResult updateDesign3DContent(@Context HttpServletRequest request, @PathParam("id") Integer id, Design3D design) {
        // On top of the id and body checks, content must pass isValidJson; any failure gives 400
        // ALLRESOURCE_PARAM_IS_ILLEGAL.
        if (id != null && design != null && isValidJson(design.content)) {
            IportalResourceUtil.checkResourceNameLength(design.name);
            if (UrlTool.isTagLengthOverrun(design.tags)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN,
                        "3D_DESIGN"));
            }
            User user = this.getCurrentUser();
            String creator = this.design3DComponent.selectCreatorByDesign3DId(id);
            boolean isOwner = this.canManageDesign3D(id, user, creator);
            if (!isOwner) {
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, typedResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
            } else {
                // A fresh Design3D carries the edited fields plus content; userName is set to the
                // stored creator, not to the caller, so an admin edit keeps the original owner.
                Design3D newDesign = new Design3D();
                newDesign.id = id;
                newDesign.updateTime = System.currentTimeMillis();
                newDesign.thumbnail = new PlaceholderUtils().replaceRealPathWithPlaceholder(request, design.thumbnail);
                newDesign.tags = this.dealWithPickedTags(TagType.DESIGN_3D, id, design.tags, "portal:admin:updateDeleteDesign3Ds");
                newDesign.name = design.name;
                newDesign.description = design.description;
                newDesign.userName = creator;
                newDesign.content = design.content;
                boolean success = this.design3DComponent.updateDesign3DContent(newDesign);
                if (!success) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_RESOURCE_UPDATE_FAILED));
                } else {
                    OperatedResourceUtil.recordOperatedResource(getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.DESIGN_3D, id, OperationType.EDIT);
                    PostResult result = new PostResult();
                    // The reply marks the return as asynchronous and sets childID to the id as
                    // text, e.g. id 42 gives "42".
                    result.isAsynchronizedReturn = true;
                    result.childID = id.toString();
                    return result;
                }
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL));
        }
    }

    /**
     * <p>Description: 修改一个三维数据实体的缩略图 e.g thumbnail</p>
     *
     * @param id 场景实体id
     * @param b64 场景缩略图
     */
    @PUT
    @Path("/thumbnail")
    public MethodResult updateThumbnail(@Context HttpServletRequest request, @PathParam("id")Integer id, String b64) {
        // The creator is looked up before the existence check, and canManageDesign3D needs it.
        String creator = this.design3DComponent.selectCreatorByDesign3DId(id);
        User user = this.getCurrentUser();
        boolean exist = this.resourceComponent.areResourcesExist(ResourceEntity.ResourceType.DESIGN_3D, Arrays.asList(id));
        // A missing design and a caller without permission both get the same 404 message.
        if (exist && this.canManageDesign3D(id, user, creator)) {
            MethodResult result = new MethodResult();
            // The empty-body check runs only after the permission check, so an empty b64 sent by
            // an unauthorized caller still gets 404.
            if(StringUtils.isEmpty(b64)){
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH,"base64"));
            }
            // A false result from the component is returned as succeed=false rather than thrown,
            // unlike the other updates in this class.
            boolean success = this.resourceComponent.updateThumbnail(ResourceEntity.ResourceType.DESIGN_3D, id, b64);
            result.setSucceed(success);
            if(result.isSucceed()){
                logger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_RESOURCE_THUMBNAIL_PUT,id) + UrlTool.getOpeLogPostfix(request));
            }
            // The design is read again so the reply can carry the stored thumbnail with its
            // placeholders resolved; if the read returns null, customResult is left unset.
            Design3D design = design3DComponent.selectDesign3DById(id);
            if (design != null){
                result.setCustomResult(new PlaceholderUtils().replaceResourcesPlaceholder(design.thumbnail));
            }
            return result;
        } else {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
    }

    /**
     * <p>Description: 根据id 获取一个三维场景的分享信息</p>
     *
     * @param id 场景id
     * @return 分享信息 List<IportalAuthorizeEntity>
     */
    @GET
    @Path("/sharesetting")
    public List<IportalAuthorizeEntity> getShareSetting(@PathParam("id") Integer id) {
        // The design's existence is checked first; a missing design gives 404, otherwise its share
        // entries are returned.
        boolean exist = this.resourceComponent.areResourcesExist(ResourceEntity.ResourceType.DESIGN_3D, Arrays.asList(id));
        if (exist) {
            return this.resourceComponent.getShareSetting(ResourceEntity.ResourceType.DESIGN_3D, id);
        } else {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, typedResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
    }

    /**
     * Grants management if design3DComponent reports READWRITE permission. Otherwise the Shiro
     * subject must hold "portal:admin:updateDeleteDesign3Ds". When the department setting is
     * enabled, the creator must also appear among the user names this user can manage. For
     * example, an admin whose department covers users a and b may manage a design created by a but
     * not one created by c.
     */
    private boolean canManageDesign3D(Integer id, User user, String creator) {
        boolean authorize = this.design3DComponent.hasDesign3DPermission(id, user, IportalAuthorizeEntity.PermissionType.READWRITE);
        if (authorize) {
            return true;
        } else {
            boolean hasPermission = false;
            Subject subject = ThreadContext.getSubject();
            boolean departmentEnabled = false;
            // If settingManager, the portal setting or its departmentSetting is null,
            // departmentEnabled stays false, and the admin permission alone is enough.
            if (this.settingManager != null && this.settingManager.getIportalSetting() != null && this.settingManager.getIportalSetting().departmentSetting != null) {
                departmentEnabled = this.settingManager.getIportalSetting().departmentSetting.enable;
            }
            if (subject.isPermitted("portal:admin:updateDeleteDesign3Ds") && (!departmentEnabled || IportalManagerUtil.getCanManagedUserNames(this.departmentComponent, user.name).contains(creator))) {
                hasPermission = true;
            }
            return hasPermission;
        }
    }

    /**
     * Blank or whitespace-only input is rejected before parsing; fastjson's JSONValidator then
     * checks the syntax, with multi-value support switched on.
     */
    private static boolean isValidJson(String json) {
        return StringUtils.isNotBlank(json) &&
                JSONValidator.from(json).setSupportMultiValue(true).validate();
    }
}
