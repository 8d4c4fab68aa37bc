/*
 * Serves the REST endpoints for resource access applications. Applicants submit, resubmit, revoke,
 * reapply for and edit applications; reviewers pass or refuse them; applications can be listed and
 * deleted. It also handles the files attached to an application and the custom application form.
 * Most endpoints follow the same order: validate the input, confirm the applications exist, check
 * the caller's role, call a component, then write an operation log line if the call succeeded.
 * Applicant checks go through isResourceApplyOwner, and reviewer checks go through
 * checkApplyPermission. When custom field values are saved, processCustomFieldValues matches them
 * against the application's uploaded files and removes every file that no file-type field still
 * references.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import static com.torrerio.iportal.web.rest.resources.IPortalResource.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.CustomApplyConfig;
import com.torrerio.iportal.web.commontypes.CustomField;
import com.torrerio.iportal.web.commontypes.CustomFieldType;
import com.torrerio.iportal.web.commontypes.CustomFieldValue;
import com.torrerio.iportal.web.commontypes.ResourceApplyCheckSetting;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo.ApplyStatus;
import com.torrerio.iportal.web.commontypes.ResourceApplyPermission;
import com.torrerio.iportal.web.commontypes.ResourceApplySearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceApplySetting;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.ResourceFile;
import com.torrerio.iportal.web.commontypes.ResourceReapplySetting;
import com.torrerio.iportal.web.components.FileStorageComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.ResourceApplyInfoComponent;
import com.torrerio.iportal.web.components.ResourceCustomFieldComponent;
import com.torrerio.iportal.web.components.ResourceFileComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.ContentRangeHelper;
import com.torrerio.server.config.ResourceAuthorizationSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@JaxrsResource
public class IportalApplyInfosResource extends IportalJaxrsResourceBase {

    /**
     * Supplies the localized error messages used in the HttpExceptions below.
     */
    private static TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<>(
            IPortalResource.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            IPortalResource.class.getName());
    /**
     * Operation-log writer whose message texts come from operationResourceManager; each successful
     * write endpoint logs one line to it, with the request postfix from UrlTool appended.
     */
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalApplyInfosResource.class,
            operationResourceManager);
    private static final String CONTENT_DISPOSITION = "Content-disposition";
    /**
     * The only two values getApplyInfoFile accepts for its disposition query parameter; they are
     * copied into the Content-disposition header.
     */
    private static final List<String> dispositionTypes = Arrays.asList("attachment", "inline");
    public static final String UTF_8 = "utf-8";
    private static final String RESOURCE_TYPE = "resourceType";

    @POST
    public MethodResult submitApplyInfos(@Context HttpServletRequest request, ResourceApplySetting applySetting,
            @BeanValueProvider.Bean("iportalResourceComponent") IportalResourceComponent resourceComponent,
            @BeanValueProvider.Bean("resourceApplyInfoComponent") ResourceApplyInfoComponent applyInfoComponent) {

        // Runs before anything reads resourceApplyPermission, because validation may fill that
        // list in from resourceId or resourceIds.
        validateApplySetting(applySetting);

        User currentUser = getCurrentUser();
        // Groups the permissions by resource type and then keeps only the ids, so the component
        // gets one id list per type. For example, (1,MAP), (2,MAP), (5,SERVICE) becomes
        // {MAP:[1,2], SERVICE:[5]}.
        Map<ResourceType, List<ResourceApplyPermission>> typedApplies = applySetting.resourceApplyPermission.stream()
                .collect(Collectors.groupingBy(item -> item.resourceType));
        Map<ResourceType, List<Integer>> typedResources = new HashMap<>();
        typedApplies.keySet()
                .forEach(key -> typedResources.put(key, typedApplies.get(key).stream()
                        .map(item -> item.resourceId).collect(Collectors.toList())));

        List<ResourceApplyInfo> list = applyInfoComponent.submitApplyInfos(typedResources, applySetting, currentUser);
        // Writes one log line per resource type, each listing that type's ids joined by commas,
        // not one line per application.
        typedResources.keySet().forEach(key -> operationLogger.info(operationResourceManager.getMessage(
                IPORTAL_APPLY_INFOS_RESOURCE_POST, key.name(), StringUtils.join(typedResources.get(key), ","))
                + UrlTool.getOpeLogPostfix(request)));

        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(true);
        // A single new resource id is reported only when exactly one application was created; the
        // full id list is always returned under "applyIds".
        if (list.size() == 1) {
            methodResult.setNewResourceID(String.valueOf(list.get(0).id));
        }
        List<Integer> applyIds = list.stream().map(info -> info.id).collect(Collectors.toList());

        Map<String, Object> result = new HashMap<>();
        result.put("applyIds", applyIds);
        methodResult.setCustomResult(result);

        return methodResult;
    }

    /**
     * Rejects a malformed submission with 400 and also normalizes it in place. When no permission
     * list is sent, it builds one from resourceId or resourceIds, using the single top-level
     * resourceType for each entry.
     */
    private static void validateApplySetting(ResourceApplySetting applySetting) {
        if (applySetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL, "applySetting"));
        }

        if (applySetting.resourceApplyPermission == null) {
            // Legacy-style input must carry a non-empty resourceIds or a resourceId, or the
            // request fails here.
            if (CollectionUtils.isEmpty(applySetting.resourceIds) && applySetting.resourceId == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL, "resourceId"));
            }
            Optional.ofNullable(applySetting.resourceId).ifPresent(
                    id -> applySetting.resourceApplyPermission = Lists.newArrayList(new ResourceApplyPermission(id, applySetting.resourceType)));
            // Runs after the resourceId branch, so when both fields are sent, the resourceIds list
            // replaces the single-id list.
            Optional.ofNullable(applySetting.resourceIds).ifPresent(ids -> applySetting.resourceApplyPermission = ids
                    .stream().map(id -> new ResourceApplyPermission(id, applySetting.resourceType)).collect(Collectors.toList()));
        }

        // Each entry needs both a type and an id. A legacy request with no top-level resourceType
        // therefore fails here with the resourceType message.
        applySetting.resourceApplyPermission.forEach(permission -> {
            if (permission.resourceType == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL, "resourceType"));
            } else if (permission.resourceId == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL, "resourceId"));
            }
        });

        // A new application may start only as WAITING or CREATED, or leave the status null and let
        // the component decide; any other status gives 400.
        if (applySetting.applyStatus != null && !ResourceApplyInfo.ApplyStatus.WAITING.equals(applySetting.applyStatus)
                && !ApplyStatus.CREATED.equals(applySetting.applyStatus)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_POST_CREATE_APPLY_STATUS_INVALID));
        }
    }


    /**
     * Reviews or updates the status of the listed applications. The required role depends on the
     * target status: PASS and REFUSE need reviewer rights, and any other status needs the caller
     * to be the applicant.
     */
    @ReturnMethodResult
    @PUT
    public boolean checkApplyInfos(@Context HttpServletRequest request, ResourceApplyCheckSetting checkSetting,
            @BeanValueProvider.Bean("resourceApplyInfoComponent") ResourceApplyInfoComponent applyInfoComponent) {
        if (checkSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL, "checkSetting"));
        }
        if (CollectionUtils.isEmpty(checkSetting.applyIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "applyIds"));
        }
        if (checkSetting.applyStatus == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL, "applyStatus"));
        }
        // The existence check comes before the permission checks, so a missing id gives 404 rather
        // than 401.
        if (!applyInfoComponent.areApplyInfosExist(checkSetting.applyIds)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_APPLY_NOT_EXIST));
        }
        User currentUser = getCurrentUser();
        if (checkSetting.applyStatus == ResourceApplyInfo.ApplyStatus.PASS
                || checkSetting.applyStatus == ResourceApplyInfo.ApplyStatus.REFUSE) {
            // Reviewer path. checkApplyPermission decides from the admin role, the authorization
            // setting and the resource owner or checkUser of each application.
            if (!checkApplyPermission(applyInfoComponent, checkSetting.resourceType, checkSetting.applyIds, getCurrentUserName())) {
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                        portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_PUT_CHECK_APPLY_NO_PERMISSION));
            }
        } else {
            // Non-review statuses, such as a change the applicant makes to their own request, are
            // allowed only when the caller applied for every listed id.
            if (!applyInfoComponent.isResourceApplyOwner(checkSetting.applyIds, currentUser.name)) {
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                        portalResourceManager.getMessage(ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
            }
        }
        boolean result = applyInfoComponent.checkApplyInfos(checkSetting, currentUser);

        if (result) {
            // resourceType is optional in a check request, so the log uses an empty type name when
            // it is absent.
            operationLogger.info(operationResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_PUT,
                    checkSetting.resourceType == null ? "" : checkSetting.resourceType.name(),
                    StringUtils.join(checkSetting.applyIds, ","))
                    + UrlTool.getOpeLogPostfix(request));
        }

        return result;
    }

    /**
     * Used by the endpoints and helpers that do not take the component as a parameter. In methods
     * that do take one, the parameter hides this field.
     */
    @Autowired
    private ResourceApplyInfoComponent applyInfoComponent;

    /**
     * Accepts a batch of permissions, each carrying an applyId, and hands them to the component as
     * approved along with the current user.
     */
    @POST
    @Path("/passed")
    public MethodResult passed(ResourceApplyPermission[] applyPermissions) {
        List<ResourceApplyPermission> applyPermissionList = new ArrayList<>(Arrays.asList(applyPermissions));
        // An empty array returns a default MethodResult without calling the component.
        if (CollectionUtils.isEmpty(applyPermissionList)) {
            return new MethodResult();
        }
        List<Integer> applyIds = applyPermissionList.stream().map(item -> item.applyId).collect(Collectors.toList());
        if (!applyInfoComponent.areApplyInfosExist(applyIds)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_APPLY_NOT_EXIST));
        }
        User currentUser = getCurrentUser();
        boolean result = applyInfoComponent.passed(applyPermissionList, currentUser);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(result);
        return methodResult;
    }

    /**
     * Resubmits the caller's own applications that match the setting. The ids returned are those
     * of the applications found, whether or not the resubmit succeeded.
     */
    @PUT
    @Path("/resubmit")
    public MethodResult resubmit(ResourceApplySetting applySetting) {
        if (applySetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL, "applySetting"));
        }
        User currentUser = getCurrentUser();
        // Looks the applications up by the current user as applicant, so only the caller's own
        // applications can be picked.
        List<ResourceApplyInfo> applyInfos = applyInfoComponent.getApplyInfosByApplicant(applySetting,
                currentUser);
        boolean result = applyInfoComponent.resubmit(applySetting, applyInfos, currentUser);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(result);
        List<Integer> applyIds = applyInfos.stream().map(info -> info.id).collect(Collectors.toList());

        Map<String, Object> customResult = new HashMap<>();
        customResult.put("applyIds", applyIds);
        methodResult.setCustomResult(customResult);

        return methodResult;
    }

    /**
     * Withdraws applications. It needs non-empty applyIds, requires every id to exist, and allows
     * the call only if the caller applied for all of them.
     */
    @POST
    @Path("/revoke")
    public MethodResult revoke(ResourceApplyCheckSetting checkSetting) {
        if (checkSetting == null || CollectionUtils.isEmpty(checkSetting.applyIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_ILLEGAL, "applyIds"));
        }
        if (!applyInfoComponent.areApplyInfosExist(checkSetting.applyIds)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_APPLY_NOT_EXIST));
        }
        User currentUser = getCurrentUser();

        if (!applyInfoComponent.isResourceApplyOwner(checkSetting.applyIds, currentUser.name)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_REVOKE_NO_PERMISSION));
        }
        boolean result = applyInfoComponent.revokeResourceApplys(checkSetting, currentUser);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(result);
        return methodResult;
    }

    /**
     * Decides whether userName may review every listed application. There are three cases: a
     * delegated reviewer under the ADMIN_AND_OWNER setting, an administrator, or the owner of each
     * resource. An empty id list yields true in both loop branches.
     */
    private boolean checkApplyPermission(ResourceApplyInfoComponent applyInfoComponent, ResourceType resourceType,
                                                List<Integer> applyIds, String userName) {
        boolean isPermissionModel = false;
        Subject subject = ThreadContext.getSubject();
        // Each link of the settings chain is null-checked, so missing settings just leave the
        // delegated-reviewer mode off.
        if (settingManager != null && settingManager.getIportalSetting() != null
                && settingManager.getIportalSetting().resourceAuthorizationSetting != null) {
            if (ResourceAuthorizationSetting.Authorizer.ADMIN_AND_OWNER
                    .equals(settingManager.getIportalSetting().resourceAuthorizationSetting.authorizers)) {
                isPermissionModel = true;
            }
        }

        // Delegated reviewer: a non-admin holding the receive-all-applications permission may
        // review any application except one they submitted. For example, if ids [3,4] include one
        // whose applicant is the caller, the result is false.
        if (isPermissionModel && !subject.hasRole("ADMIN")
                && subject.isPermitted("portal:user:receiveallresourceapplication")) {
            for (Integer applyId : applyIds) {
                String applicationManager = applyInfoComponent.getApplicantByApplyId(applyId);
                if (StringUtils.equals(userName, applicationManager)) {
                    return false;
                }
            }
            return true;
        } else if (subject.hasRole("ADMIN")) {
            return true;
        } else {
            // Owner check: every application's owner must equal the caller. The owner comes from
            // the resource when a type is given, and otherwise from the stored application's
            // checkUser.
            for (Integer applyId : applyIds) {
                String ownerName = null;
                if (resourceType != null) {
                    ownerName = applyInfoComponent.getResourceOwnerByApplyId(resourceType, applyId);
                } else {
                    ResourceApplyInfo applyInfo = applyInfoComponent.getResourceApplyInfoById(applyId);
                    ownerName = applyInfo.checkUser;
                }
                if (!StringUtils.equals(userName, ownerName)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The applicant reapplies for their own applications of one type. It runs in a transaction
     * because it both reconciles attached files and updates the applications.
     */
    @ReturnMethodResult
    @PUT
    @Path("/reapply")
    @Transactional
    public boolean reapply(@Context HttpServletRequest request, ResourceReapplySetting reapplySetting,
            @BeanValueProvider.Bean("resourceApplyInfoComponent") ResourceApplyInfoComponent applyInfoComponent) {
        if (reapplySetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL, "reapplySetting"));
        }
        if (reapplySetting.resourceType == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL, "resourceType"));
        }
        if (CollectionUtils.isEmpty(reapplySetting.applyIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "applyIds"));
        }
        if (!applyInfoComponent.areApplyInfosExist(reapplySetting.applyIds)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_APPLY_NOT_EXIST));
        }
        User currentUser = getCurrentUser();
        if (!applyInfoComponent.isResourceApplyOwner(reapplySetting.applyIds, currentUser.name)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_REAPPLY_PUT_REAPPLY_NO_PERMISSION));
        }

        // Gathers the files of all listed applications into one pool. Any file in the pool that
        // the new custom reason does not reference is deleted by processCustomFieldValues.
        ArrayList<ResourceFile> files = new ArrayList<>();
        reapplySetting.applyIds.forEach(applyId -> files.addAll(resourceFileComponent.getResourceFiles(applyId,
                ResourceType.RESOURCE_APPLY_INFO)));

        // Replaces the incoming custom values with their parsed form, or with null when the config
        // id or the values are missing; in that case every pooled file is removed.
        reapplySetting.customApplyReason = processCustomFieldValues(reapplySetting.customApplyReason,
                reapplySetting.customApplyConfigId, files);
        boolean result = applyInfoComponent.reapply(reapplySetting);

        if (result) {

            operationLogger.info(operationResourceManager.getMessage(
                    IPORTAL_APPLY_INFOS_RESOURCE_REAPPLY_PUT, reapplySetting.resourceType.name(),
                    StringUtils.join(reapplySetting.applyIds, ","))
                    + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    /**
     * Lists applications by the search parameters in the request URL, with the current user
     * attached so the component can scope the results.
     */
    @GET
    public Page<ResourceApplyInfo> getApplyInfos(@Context HttpServletRequest request,
            @BeanValueProvider.Bean("resourceApplyInfoComponent") ResourceApplyInfoComponent applyInfoComponent) {

        ResourceApplySearchParameter searchParameter = UrlTool.buildResourceApplySearchParam(request);
        // When the request names no types, the search covers these ten resource types.
        if (searchParameter.resourceTypes.isEmpty()) {
            searchParameter.resourceTypes = Lists.newArrayList(ResourceType.MAP, ResourceType.SERVICE,
                    ResourceType.SCENE, ResourceType.APP, ResourceType.DATA, ResourceType.INSIGHTS_WORKSPACE,
                    ResourceType.MAP_DASHBOARD, ResourceType.NOTEBOOK, ResourceType.GPA_MODEL, ResourceType.DESIGN_3D);
        }
        searchParameter.currentUser = getCurrentUser();
        boolean isPermissionModel = false;
        Subject subject = ThreadContext.getSubject();
        if (settingManager != null && settingManager.getIportalSetting() != null
                && settingManager.getIportalSetting().resourceAuthorizationSetting != null) {
            if (ResourceAuthorizationSetting.Authorizer.ADMIN_AND_OWNER
                    .equals(settingManager.getIportalSetting().resourceAuthorizationSetting.authorizers)) {
                isPermissionModel = true;
            }
        }
        // Under ADMIN_AND_OWNER, a non-admin delegated reviewer gets the ADMIN role on the User
        // held by the search parameter, so the component searches as it does for an administrator.
        if (isPermissionModel && subject.isPermitted("portal:user:receiveallresourceapplication")
                && !subject.hasRole("ADMIN")) {

            searchParameter.currentUser.addRole("ADMIN");
        }
        return applyInfoComponent.getApplyInfos(searchParameter);
    }

    /**
     * Deletes the applications whose ids the request URL gives, after checking that they exist and
     * that the component allows this user to delete them.
     */
    @ReturnMethodResult
    @DELETE
    public boolean deleteApplyInfos(@Context HttpServletRequest request,
            @BeanValueProvider.Bean("resourceApplyInfoComponent") ResourceApplyInfoComponent applyInfoComponent) {
        List<Integer> ids = UrlTool.buildIdsList(request);
        if (!applyInfoComponent.areApplyInfosExist(ids)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_APPLY_NOT_EXIST));
        }
        if (!applyInfoComponent.hasDeletePermission(ids, getCurrentUser())) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_DELETE_NO_PERMISSION));
        }
        boolean result = applyInfoComponent.deleteApplyInfos(ids);

        if (result) {
            operationLogger.info(operationResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_DELETE,
                    StringUtils.join(ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    @Autowired
    private FileStorageComponent fileStorageComponent;

    /**
     * 获取申请文件
     * @param disposition 表示MIME协议和内容
     */
    @GET
    @Path("/{applyInfoId}/files/{fileId}")
    public Response getApplyInfoFile(
            @PathParam("applyInfoId") Integer applyInfoId,
            @QueryParam("disposition") @DefaultValue("inline") String disposition,
            @PathParam("fileId") Integer fileId,
            @Context HttpServletRequest request, @Context HttpServletResponse response) {
        // An unknown disposition is refused with 400 before any lookup happens.
        if (!dispositionTypes.contains(disposition)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.QUERY_DISPOSITION_RANGE));
        }
        ResourceFile resourceFile = resourceFileComponent.getResourceFileById(fileId);
        // A missing file, or a file attached to a different application, gives a plain 404 before
        // any permission check.
        if (belongsToApplyInfo(resourceFile, applyInfoId)) {
            checkApplyInfoViewer(applyInfoId);
            return writeFileResponse(request, response, resourceFile.storageId, resourceFile.fileName,
                    resourceFile.size, disposition);
        }
        return Response.status(Response.Status.NOT_FOUND).build();
    }

    /**
     * True only for a file stored as an application attachment whose resourceId equals the given
     * application id; a null file gives false.
     */
    private static boolean belongsToApplyInfo(ResourceFile resourceFile, Integer applyInfoId) {
        return resourceFile != null && ResourceType.RESOURCE_APPLY_INFO.equals(resourceFile.resourceType)
                && Objects.equals(resourceFile.resourceId, applyInfoId);
    }

    /**
     * Throws 401 unless the current user applied for this application; it guards every change to
     * attachments and form values.
     */
    private void checkApplyInfoOwner(Integer applyInfoId) {
        if (!applyInfoComponent.isResourceApplyOwner(Collections.singletonList(applyInfoId), getCurrentUserName())) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    portalResourceManager.getMessage(ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
    }

    /**
     * Read access is wider than ownership: the applicant may view, and so may anyone
     * checkApplyPermission accepts. For that check the stored application must exist, and its own
     * resourceType is used for the owner lookup.
     */
    private void checkApplyInfoViewer(Integer applyInfoId) {
        List<Integer> ids = Collections.singletonList(applyInfoId);
        ResourceApplyInfo applyInfo = applyInfoComponent.getResourceApplyInfoById(applyInfoId);
        if (!applyInfoComponent.isResourceApplyOwner(ids, getCurrentUserName()) && (applyInfo == null
                || !checkApplyPermission(applyInfoComponent, applyInfo.resourceType, ids, getCurrentUserName()))) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    portalResourceManager.getMessage(ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
    }

    /**
     * Writes the file bytes straight to the servlet response, honoring the HTTP Range header
     * through ContentRangeHelper. The returned Response only carries the status once the body has
     * been written.
     */
    private Response writeFileResponse(HttpServletRequest request, HttpServletResponse response, String fileStorageId,
            String fileName, long fileSize, String disposition) {
        try {
            ContentRangeHelper contentRangeHelper = new ContentRangeHelper(request, fileSize);
            // The status code and the Content-Range bounds both come from the range helper, so a
            // partial request and a full download share this path.
            response.setStatus(contentRangeHelper.responseCode());
            String storageFileName = StringUtils.firstNonEmpty(new String[] { fileName, "" });
            response.setHeader("Content-Range", "bytes " + contentRangeHelper.outputStart() + "-"
                    + contentRangeHelper.outputEnd() + "/" + fileSize);
            response.setHeader("Content-Type", "application/octet-stream");
            // Firefox gets the RFC 5987 form filename*=UTF-8'' with the name percent-encoded.
            // Other clients get the URL-encoded name directly; URLEncoder turns spaces into '+'.
            if (StringUtils.containsIgnoreCase(request.getHeader("User-Agent"), "firefox")) {
                response.setHeader("Content-disposition",
                        disposition + ";filename*=UTF-8''" + URLEncoder.encode(storageFileName, "utf-8"));
            } else {
                response.setHeader("Content-disposition",
                        disposition + ";filename=" + URLEncoder.encode(storageFileName, "utf-8"));
            }
            try (ServletOutputStream servletOutputStream = response.getOutputStream();
                    InputStream fileInputStream = fileStorageComponent.read(fileStorageId)) {
                // A null stream from storage gives 404, even though the headers and status above
                // are already set on the servlet response.
                if (ObjectUtils.isEmpty(fileInputStream)) {
                    return Response.status(Response.Status.NOT_FOUND).build();
                }
                servletOutputStream.flush();
                // Skips requireStart bytes of the stored file and then copies at most
                // requireLength bytes, which serves exactly the requested range.
                IOUtils.copyLarge(fileInputStream, servletOutputStream, contentRangeHelper.requireStart(),
                        contentRangeHelper.requireLength());
                servletOutputStream.flush();
                return Response.ok().build();
            }
        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
        }
    }

    @Autowired
    private ResourceFileComponent resourceFileComponent;

    /**
     * Uploads one attachment to an application. Only the applicant may do this, and only while the
     * application is CREATED or REFUSE. The stored file's id is returned as the new resource id.
     */
    @Path("/{applyInfoId}/files")
    @POST
    public MethodResult updateApplyInfoFile(
            @PathParam("applyInfoId") Integer applyInfoId, @Context HttpServletRequest request
            ) {

        ResourceApplyInfo resourceApplyInfoById = applyInfoComponent.getResourceApplyInfoById(applyInfoId);

        if(resourceApplyInfoById == null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_POST_RESOURCE_NOT_EXIST));
        }
        // Attachments can change only while the application is still a draft or has been refused;
        // any other status gives 400.
        if(!ResourceApplyInfo.ApplyStatus.REFUSE.equals(resourceApplyInfoById.applyStatus)
                 && !ApplyStatus.CREATED.equals(resourceApplyInfoById.applyStatus)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPORTAL_APPLY_INFOS_RESOURCE_POST_FILE_APPLY_STATUS_INVALID));
        }
        checkApplyInfoOwner(applyInfoId);

        // This is the length of the whole multipart body, not just the file. getContentLength
        // returns -1 when the length is unknown, which passes the limit check and is then stored
        // as the size.
        long contentLength = request.getContentLength();

        // The limit is 10 * 1024 * 1024 = 10485760 bytes; a body of 10485761 bytes is rejected
        // with 400.
        if (contentLength > 10 * 1024 * 1024 /* 10 MB*/) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.FILE_IS_TO_LARGE));
        }

        ResourceFile resourceFile = new ResourceFile();
        resourceFile.resourceType = ResourceType.RESOURCE_APPLY_INFO;
        resourceFile.resourceId = applyInfoId;
        resourceFile.username = getCurrentUserName();
        resourceFile.size = contentLength;
        InputStream inputStream;
        try {
            ServletFileUpload upload = new ServletFileUpload();
            FileItemIterator fileItemIterator = upload.getItemIterator(request);
            // A body with no multipart item throws IOException, which the catch below reports as a
            // storage I/O error (500).
            if (!fileItemIterator.hasNext()) {
                throw new IOException();
            }
            // Only the first multipart item is read; its name is validated and becomes the stored
            // file name.
            FileItemStream item = fileItemIterator.next();
            String fileName = item.getName();

            IportalResourceUtil.checkDataFileNameValid(fileName);

            resourceFile.fileName = fileName;
            inputStream = item.openStream();

            // The bytes are stored before the database record is written; the storage id links the
            // two.
            resourceFile.storageId = fileStorageComponent.create(inputStream, contentLength);

        } catch (HttpException e) {
            // Rethrown unchanged, so that an HttpException from the file-name check is not wrapped
            // into an unknown-error 500 by the broad catch below.
            throw e;
        } catch (FileUploadException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STREAM_OR_NETWORK_ERROR),
                    e);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STORAGE_IO_EXCEPTION), e);
        } catch (IllegalArgumentException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        } catch (IllegalStateException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STORAGE_SERVER_ERROR),
                    e);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    portalResourceManager.getMessage(IPortalResource.UNKNOWN_EXCEPTION), e);
        }

        boolean result = resourceFileComponent.addResourceFile(resourceFile);

        // When the record cannot be saved, the stored bytes are deleted, so storage keeps no blob
        // without a matching record.
        if (!result) {
            fileStorageComponent.delete(resourceFile.storageId);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    portalResourceManager.getMessage(IPortalResource.SAVE_FILE_FAILED));
        }

        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(result);
        // The id is read from resourceFile after addResourceFile has run.
        methodResult.setNewResourceID(String.valueOf(resourceFile.id));
        return methodResult;
    }

    @DELETE
    @Path("/{applyInfoId}/files/{fileId}")
    @ReturnMethodResult
    public boolean deleteApplyInfoFile(@PathParam("applyInfoId") Integer applyInfoId,
                                          @PathParam("fileId") Integer fileId) {
        // A file that does not exist or belongs to another application gives 404 before ownership
        // is checked.
        if (!belongsToApplyInfo(resourceFileComponent.getResourceFileById(fileId), applyInfoId)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        checkApplyInfoOwner(applyInfoId);
        ArrayList<Integer> fileIds = Lists.newArrayList(fileId);
        return resourceFileComponent.deleteResourceFiles(fileIds);
    }

    /**
     * Saves a new custom application form made up of the posted field definitions; the fields are
     * normalized and checked for uniqueness first.
     */
    @Logined
    @POST
    @ReturnMethodResult
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/customapplyconfig")
    public boolean addCustomApplyConfig(@Context HttpServletRequest request, List<CustomField> customFieldsConfig) {
        List<CustomField> customFields = prepareCustomFields(customFieldsConfig);

        boolean result = resourceCustomFieldComponent.addConfig(ResourceType.RESOURCE_APPLY_INFO, customFields);

        if (result) {
            operationLogger.info(operationResourceManager.getMessage(ADD_CUSTOM_APPLY_CONFIG_SUCCESS)
                    + UrlTool.getOpeLogPostfix(request));
        }

        return result;
    }

    @Autowired
    private ResourceCustomFieldComponent resourceCustomFieldComponent;
    /**
     * if id is null, return the newest version
     */
    @GET
    @Path("/customapplyconfig")
    public CustomApplyConfig getCustomApplyConfig(@QueryParam("id") Integer id) {
        if (id == null || id < 0) {
            id = 0;
        }
        return resourceCustomFieldComponent.getCustomApplyConfigById(id);
    }

    /**
     * The applicant edits an application and moves it to a new status in one transaction. If the
     * stored application is missing or the status change is not allowed, it returns false without
     * raising an error.
     */
    @PUT
    @ReturnMethodResult
    @Path("/{applyInfoId}")
    @Transactional
    public boolean updateApplyInfo(@PathParam("applyInfoId") Integer applyInfoId, ResourceApplyInfo applyInfo) {

        boolean result = false;

        ResourceApplyInfo resourceApplyInfoById = applyInfoComponent.getResourceApplyInfoById(applyInfoId);

        if(isStatusTransitionAllowed(resourceApplyInfoById,applyInfo)) {
            checkApplyInfoOwner(applyInfoId);

            // The request carries the custom values as an array; they are turned into a list so
            // they can share the reapply path.
            List<CustomFieldValue> customFieldValues = applyInfo.customApplyReason == null?null:Arrays.asList(applyInfo.customApplyReason);
            ResourceReapplySetting resourceReapplySetting = new ResourceReapplySetting();

            resourceReapplySetting.customApplyReason = customFieldValues;
            resourceReapplySetting.applyIds = Collections.singletonList(applyInfoId);
            resourceReapplySetting.applyReason = applyInfo.applyReason;
            // Reconciles the values against this application's own files, deleting any file the
            // new values no longer reference, and stores the parsed values.
            resourceReapplySetting.customApplyReason = processCustomFieldValues(customFieldValues,applyInfo.customApplyConfigId,
                    resourceFileComponent.getResourceFiles(applyInfoId, ResourceType.RESOURCE_APPLY_INFO));
            resourceReapplySetting.customApplyConfigId = applyInfo.customApplyConfigId;
            resourceReapplySetting.resourceType =  resourceApplyInfoById.resourceType;
            resourceReapplySetting.applyStatus = applyInfo.applyStatus;

            // A non-empty permission updates both the stored permission and the status before
            // reapply runs; an empty one leaves both untouched.
            if (StringUtils.isNotEmpty(applyInfo.permission)) {
                resourceApplyInfoById.permission = applyInfo.permission;
                resourceApplyInfoById.applyStatus = applyInfo.applyStatus;
                applyInfoComponent.updateResourceApplyInfoPermission(resourceApplyInfoById);
            }

            result = applyInfoComponent.reapply(resourceReapplySetting);
        }

        return result;
    }

    /**
     * Allowed changes: CREATED or REVOKE may go only to WAITING, and REFUSE may go only to
     * REAPPLY. Every other stored status, and a missing object on either side, yields false.
     */
    private boolean isStatusTransitionAllowed(ResourceApplyInfo resourceApplyInfoById, ResourceApplyInfo applyInfo) {
        boolean result = false;
        if (ObjectUtils.allNotNull(new Object[]{resourceApplyInfoById, applyInfo})) {
            switch(resourceApplyInfoById.applyStatus) {
                case CREATED:
                case REVOKE:
                    result = applyInfo.applyStatus == ApplyStatus.WAITING;
                    break;
                case REFUSE:
                    result = applyInfo.applyStatus == ApplyStatus.REAPPLY;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Normalizes a posted form configuration. A null list is rejected with 400 and an empty list
     * is returned as is. Otherwise each field gets an id if it lacks one, and ids, names and
     * ordinals are checked for uniqueness.
     */
    private static List<CustomField> prepareCustomFields(List<CustomField> customFields) {

        if (customFields == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(ALLRESOURCE_PARAM_IS_NULL, "customFields"));
        }

        List<CustomField> fields = new ArrayList<>();
        String dataJson;

        if (!customFields.isEmpty()) {
            // The JSON round trip produces fresh CustomField objects, so generated ids are set on
            // the copies that are returned, not on the request's objects.
            dataJson = JsonConverter.toJson(customFields);
            fields = JsonConverter.parseJsonToList(dataJson, CustomField.class);

            Set<String> ids = Sets.newConcurrentHashSet();
            Set<String> names = Sets.newConcurrentHashSet();
            Set<Integer> ordinals = Sets.newConcurrentHashSet();

            fields.forEach(field -> {
                String id = field.id;

                // 当前台未生成id时，在服务端生成相应的自定义属性字段的id
                if (StringUtils.isBlank(id)) {
                    // Generated ids look like resource_apply_info-<current millis>-<5 random
                    // letters or digits>, taken from a SecureRandom.
                    StringBuilder builder = new StringBuilder(ResourceType.RESOURCE_APPLY_INFO.name().toLowerCase());
                    builder.append("-").append(System.currentTimeMillis()).append("-");
                    builder.append(RandomStringUtils.random(5, 0, 0, true, true, null, new SecureRandom()));
                    id = builder.toString();
                    field.id = id;
                }

                ids.add(id);

                // Blank names and null or negative ordinals are never added, so they count as
                // missing in the uniqueness check.
                if (StringUtils.isNotBlank(field.name)) {
                    names.add(field.name);
                }

                if (field.ordinal != null && field.ordinal >= 0) {
                    ordinals.add(field.ordinal);
                }
            });
            checkCustomFieldUniqueness(ids, names, ordinals, fields.size());
        }

        return fields;
    }

    /**
     * Each set holds the distinct valid values, so any size below the field count means a
     * duplicate or missing value. For example, three fields named "a", "a" and "" give names
     * {"a"}, and 1 < 3 fails.
     */
    private static void checkCustomFieldUniqueness(Set<String> ids, Set<String> names, Set<Integer> ordinals, int size) {
        if (ids.size() < size) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPORTAL_CUSTOM_FIELD_DUPLICATE_IDS));
        }
        if (names.size() < size) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPORTAL_CUSTOM_FIELD_DUPLICATE_EMPTY_NAMES));
        }
        if (ordinals.size() < size) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPORTAL_CUSTOM_FIELD_DUPLICATE_EMPTY_LT0_ORDINALS));
        }
    }

    /**
     * The custom field types that hold an uploaded file; processCustomFieldValues matches only
     * fields of these types against files.
     */
    List<CustomFieldType> fileFieldTypes = CustomFieldType.getFileFieldType();

    /**
     * Checks the custom values against the newest form config and ties each file-type field value
     * to one of the given files. Files that are referenced may be renamed. Every file not
     * referenced, or every file when there are no values, is deleted from the records and from
     * storage.
     */
    private List<CustomFieldValue> processCustomFieldValues(List<CustomFieldValue> customApplyReason,
                                                            Integer customApplyConfigId, List<ResourceFile> resourceFiles) {

        List<CustomFieldValue> result;
        // A null file list is treated as empty, so the deletion steps at the end always have a map
        // to work from.
        resourceFiles = ObjectUtils.firstNonNull(new List[] { resourceFiles, Collections.emptyList() });
        Map<Integer, ResourceFile> resourceFilesMap = CollectionUtils.isNotEmpty(resourceFiles)? resourceFiles
                .stream().collect(Collectors.toMap(f -> f.id, f -> f)) : new HashMap<>();
        if (ObjectUtils.allNotNull(new Object[] { customApplyConfigId, customApplyReason })) {
            // Always loads the newest config. checkCustomApplyConfig then requires the client's
            // config id to equal it, so values built from an older form are refused.
            CustomApplyConfig customApplyConfigById = getCustomApplyConfig(null);

            checkCustomApplyConfig(customApplyReason, customApplyConfigById, customApplyConfigId);

            result = ResourceCustomFieldValuesResource.parseFieldValues(customApplyReason);
            List<CustomField> fileFields = customApplyConfigById.customFields.stream()
                    .filter(f -> fileFieldTypes.contains(f.type)).collect(Collectors.toList());
            // ZIP fields are retyped to ATTACHMENT on the loaded config objects; the matching
            // below uses only field ids.
            fileFields.forEach(f->{
                if(CustomFieldType.ZIP.equals(f.type)){
                    f.type = CustomFieldType.ATTACHMENT;
                }
            });
            fileFields.forEach(field -> {
                List<CustomFieldValue> collect = result.stream().filter(fieldValue -> field.id.equals(fieldValue.fieldId))
                        .collect(Collectors.toList());
                // A value is linked only when exactly one value carries this field's id; fields
                // with no value or with several values claim no file.
                if (collect.size() == 1) {
                    JSONObject jsonObject = JSON.parseObject(collect.get(0).fieldValue);
                    Integer fileId = getFileIdFromValue(jsonObject);

                    // The referenced id must be one of the pooled files still unclaimed. A value
                    // lacking a "file" key yields a null id here.
                    if (!resourceFilesMap.containsKey(fileId)) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                portalResourceManager.getMessage(BAD_FILE_ID, fileId));
                    }

                    // Removing the file claims it, so a second field pointing at the same file
                    // fails the check above. For example, with files {11,12} and one value
                    // {"file":11}, file 11 is kept and file 12 is deleted below.
                    ResourceFile resourceFile = resourceFilesMap.remove(fileId);

                    // The name may be sent as "fileName" or "filename"; the first non-blank one
                    // wins, and the result is null when both are blank.
                    String fileName = StringUtils.firstNonBlank(jsonObject.getString("fileName"), jsonObject.getString("filename"));
                    updateFileNameIfChanged(resourceFile, fileName);
                }
            });
        } else {
            result = null;
        }
        // Whatever is left in the map was not referenced; those records are deleted and their
        // stored bytes removed.
        resourceFileComponent.deleteResourceFiles(new ArrayList<>(resourceFilesMap.keySet()));
        fileStorageComponent.deleteAll(resourceFilesMap.values().stream().map(file -> file.storageId)
                .collect(Collectors.toList()));
        return result;
    }

    /**
     * Throws 400 when no config exists, or when the config has no fields but values were sent. It
     * also throws 400 when both ids are present and the client's id is not the newest one.
     */
    private void checkCustomApplyConfig(List<CustomFieldValue> customApplyReason,
            CustomApplyConfig customApplyConfigById, Integer customApplyConfigId) {
        if (customApplyConfigById == null
                || (CollectionUtils.isEmpty(customApplyConfigById.customFields) && CollectionUtils.isNotEmpty(customApplyReason))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.NO_CUSTOMAPPLYCONFIG));
        }
        if (ObjectUtils.allNotNull(new Object[] { customApplyConfigById.id, customApplyConfigId })&&
                ObjectUtils.notEqual(customApplyConfigById.id, customApplyConfigId)) {
            throw new HttpException( Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.CUSTOMAPPLYCONFIG_ID_NOT_LATEST));
        }
    }

    /**
     * Reads the integer under "file"; a null object or a missing key gives null.
     */
    private Integer getFileIdFromValue(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.containsKey("file")) {
            return null;
        }
        return jsonObject.getInteger("file");
    }

    /**
     * Renames the stored file by its storage id and type only when the name actually differs.
     */
    private void updateFileNameIfChanged(ResourceFile resourceFile, String fileName) {
        if (!StringUtils.equals(resourceFile.fileName, fileName)) {
            resourceFileComponent.updateFileNameByStorageId(resourceFile.storageId, resourceFile.storageType, fileName);
        }
    }
}
