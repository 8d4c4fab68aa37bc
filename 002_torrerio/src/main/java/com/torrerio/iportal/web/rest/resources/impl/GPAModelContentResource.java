/*
 * Serves REST endpoints for GPA models: reading one model, replacing its XML, uploading a new one,
 * changing share settings, downloading the XML and deleting several at once. Each endpoint checks
 * the caller's rights through the injected components. It then either hands storage to those
 * components or throws an HttpException carrying a localized message and an HTTP status. Uploaded
 * and updated text passes through normalizeXmlText, which rejects empty, JSON-looking or HTML text
 * and blanks anything over five megabytes. Successful views and edits are recorded against the
 * caller's name and the request's Referer header.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.UploadXMLInfo;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.GPAModelComponent;
import com.torrerio.iportal.web.components.GPAModelContentComponent;
import com.torrerio.iportal.web.components.GPAModelResolveComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class GPAModelContentResource extends IportalJaxrsResourceBase {

    @Autowired
    private GPAModelComponent gpaModelComponent;
    @Autowired
    private GPAModelResolveComponent gpaModelResolveComponent;
    @Autowired
    IportalResourceComponent resourceComponent;
    @Autowired
    DepartmentComponent departmentComponent;
    @Autowired
    GPAModelContentComponent gpaModelContentComponent;
    /**
     * This manager supplies the messages for operation log entries, which only the share-setting
     * endpoint writes.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(IPortalResource.class.getName());
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalGPAModelResource.class, operationResourceManager);
    private static final String UTF8_CHARSET = "UTF-8";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; text whose encoded form is longer than this is normalized
     * to an empty string.
     */
    private static final int MAX_XML_BYTES = 5*1024*1024;
    private static final String GPA_MODEL_TYPE_NAME = "GPA_MODEL";

    public GPAModelContentResource() {
    }

    /**
     * Sets every collaborator directly, for building the resource outside Spring injection; the
     * quota component goes to a field declared by the base class, since this class declares none.
     */
    public GPAModelContentResource(GPAModelComponent gpaModelComponent, GPAModelResolveComponent gpaModelResolveComponent,
                                   IportalResourceComponent resourceComponent, DepartmentComponent departmentComponent,
                                   GPAModelContentComponent gpaModelContentComponent, ResourceQuotaComponent resourceQuotaComponent) {
        this.gpaModelComponent = gpaModelComponent;
        this.gpaModelResolveComponent = gpaModelResolveComponent;
        this.resourceComponent = resourceComponent;
        this.departmentComponent = departmentComponent;
        this.gpaModelContentComponent = gpaModelContentComponent;
        this.resourceQuotaComponent = resourceQuotaComponent;
    }

    /**
     * The model is returned even to callers without READ or manage rights, but for them its XML
     * content and authorization list are nulled, and only permitted callers get a VIEW record. The
     * visit count is raised before the permission check, so every found model counts the visit. An
     * unknown id gives 404 and a license failure gives 500.
     */
    @GET
    @Path("/{id}")
    public GPAModel getGPAModel(@Context HttpServletRequest request, @PathParam("id") Integer modelId) {
        GPAModel gpaModel = null;
        try {
            gpaModel = gpaModelComponent.selectGPAModelById(modelId);
            if (gpaModel == null) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
            }
            gpaModelComponent.updateGPAModelVisitCount(modelId);
            IportalManagerUtil.setAuthorizeEntityRoles(gpaModel.authorizeSetting);
            // The stored thumbnail keeps a placeholder for the directory services root; it is
            // swapped for the root URL derived from this request before the final thumbnail is
            // resolved, the reverse of what upload stores.
            PlaceholderUtils phUtils = new PlaceholderUtils();
            String realUrl = phUtils.getDirectoryServicesRootURL(request);
            gpaModel.thumbnail = phUtils.replaceStringByPlaceholder(gpaModel.thumbnail, "${iportalDirectoryServicesRootUrl}", realUrl);
            gpaModel.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.GPA_MODEL, gpaModel.thumbnail, realUrl);
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage());
        }

        User user = this.getCurrentUser();

        if (!resourceComponent.hasPermission(ResourceEntity.ResourceType.GPA_MODEL, Arrays.asList(modelId), user, IportalAuthorizeEntity.PermissionType.READ.toString()) && !resourceComponent.isPermitManageByUser(ResourceEntity.ResourceType.GPA_MODEL, modelId, user)) {
            gpaModel.content = null;
            gpaModel.authorizeSetting = null;
        } else {
            OperatedResourceUtil.recordOperatedResource(this.getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.GPA_MODEL, modelId, OperationType.VIEW);
        }

        return gpaModel;
    }

    /**
     * 更新模型
     */
    @Logined
    @PUT
    @Path("/{id}")
    public PostResult updateGPAModel(@Context HttpServletRequest request, @PathParam("id") Integer id, String updateFile) {
        // The body must be JSON whose "xml" field holds the new model text. Malformed JSON, a null
        // body or a null id give 400. Only the XML content is replaced, and only for callers
        // passing hasAdminUpdateAccess; a failed store gives 400 and missing rights give 401.
        JSONObject uploadGPAModel = null;
        try {
            uploadGPAModel = JSON.parseObject(updateFile);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.PARAM_NOT_VALID_JSON, GPA_MODEL_TYPE_NAME));
        }
        if (uploadGPAModel == null || id == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, GPA_MODEL_TYPE_NAME));
        }
        String content = normalizeXmlText(uploadGPAModel.getString("xml"));
        // Oversized text is normalized to an empty string, which is rejected here.
        if (StringUtils.isEmpty(content)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, GPA_MODEL_TYPE_NAME));
        }

        User user = getCurrentUser();
        // The creator is looked up once here and handed to the access check, which compares it
        // with the users the caller can manage.
        String owerName = gpaModelComponent.selectCreatorByGPAModelId(id);
        if (hasAdminUpdateAccess(id, user, owerName)) {
            if(gpaModelContentComponent.updateGPAModelXMLContent(id, content)) {
                OperatedResourceUtil.recordOperatedResource(this.getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.GPA_MODEL, id, OperationType.EDIT);
                PostResult postResult = new PostResult();
                postResult.childID = id.toString();
                return postResult;
            } else {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_UPDATE_FAILED));
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resource.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
    }

    /**
     * 注册用户的创建模型
     */
    @Logined
    @POST
    public PostResult uploadGPAModelResource(@Context HttpServletRequest request) {
        // The raw body is read as UTF-8 and parsed into UploadXMLInfo. A null result, rejected XML
        // or an empty name give 400. XML that is empty, starts with "{" or holds an HTML doctype
        // already fails inside normalizeXmlText, with its own null-parameter message, before the
        // name is checked.
        UploadXMLInfo uploadGPAModelFile = null;
        try (ServletInputStream servletInputStream = request.getInputStream()) {
            String postPara = IOUtils.toString(servletInputStream, UTF8_CHARSET);
            uploadGPAModelFile = JSON.parseObject(postPara, UploadXMLInfo.class);
        } catch (IOException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_UPLOAD_FAILED, resource.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL)));
        }
        if (uploadGPAModelFile == null || StringUtils.isEmpty(normalizeXmlText(uploadGPAModelFile.xml)) || StringUtils.isEmpty(uploadGPAModelFile.name)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_UPLOAD_FAILED, resource.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL)));
        }

        // Normalized again because the check above kept no result; for the same input both calls
        // yield the same text.
        String XMLContent = normalizeXmlText(uploadGPAModelFile.xml);
        IportalResourceUtil.checkResourceNameLength(uploadGPAModelFile.name);
        if (UrlTool.isTagLengthOverrun(uploadGPAModelFile.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "gpaModel"));
        }
        // A null user skips the whole block and reaches the final 403, the same quota-used-up
        // response as an exhausted quota.
        User user = this.getCurrentUser();
        if (null != user) {
            // One unit of GPA model quota must remain before the XML is inspected; only text that
            // isModelConfig accepts is stored.
            if (checkUserQuotaBeforeAddResource(user.name, QuotaType.GPA_MODEL, 1)) {
                boolean isMPA = gpaModelResolveComponent.isModelConfig(XMLContent);
                if (!isMPA) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_UPLOAD_FAILED, resource.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_UPLOAD_FAILED_NOT_XML)));
                }
                GPAModel gpaModel = new GPAModel();
                gpaModel.name = uploadGPAModelFile.name;
                gpaModel.userName = user.name;
                gpaModel.description = uploadGPAModelFile.description;
                gpaModel.summary = uploadGPAModelFile.summary;
                gpaModel.tags = uploadGPAModelFile.tags;
                // The permission list starts empty; the creator's default permissions are computed
                // against it and then appended to it.
                gpaModel.authorizeSetting = new ArrayList();
                List<IportalAuthorizeEntityBase> defaultPermissionList = IportalPermissionUtils.addDefaultPermission(ResourceEntity.ResourceType.GPA_MODEL, gpaModel.authorizeSetting, user.name);
                defaultPermissionList.stream().forEach(iportalAuthorizeEntityBase -> {
                    gpaModel.authorizeSetting.add((IportalAuthorizeEntity) iportalAuthorizeEntityBase);
                });
                // These are two separate clock reads, so the create and update times can differ by
                // a millisecond.
                gpaModel.createTime = System.currentTimeMillis();
                gpaModel.updateTime = System.currentTimeMillis();
                // The real thumbnail path is turned into a placeholder, which getGPAModel later
                // replaces with the root URL of the request that reads it.
                gpaModel.thumbnail = new PlaceholderUtils().replaceRealPathWithPlaceholder(request, uploadGPAModelFile.thumbnail);
                gpaModel.visitCount = 0;
                // The picked system tag is removed, so an upload never carries it; the tags list
                // may be null.
                if (gpaModel.tags != null) {
                    gpaModel.tags.remove("SYSTEM_TAG_PICKED");
                }
                if (gpaModelComponent.addGPAModel(gpaModel, XMLContent)) {
                    // The id is read only after addGPAModel returns; if it is still null, childID
                    // is null rather than an exception being thrown.
                    OperatedResourceUtil.recordOperatedResource(this.getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.GPA_MODEL, gpaModel.id, OperationType.EDIT);
                    PostResult postResult = new PostResult();
                    postResult.childID = gpaModel.id == null ? null : gpaModel.id.toString();
                    return postResult;
                } else {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_UPLOAD_FAILED, resource.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_ADD_FAILED)));
                }
            }else{
                throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, resource.getMessage(IPortalResource.IPORTAL_RESOURCE_QUOTA_USED_UP));
            }

        }
        throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, resource.getMessage(IPortalResource.IPORTAL_RESOURCE_QUOTA_USED_UP));
    }

    /**
     * Validates the batch request, then applies the same authorization entities to every listed id
     * on behalf of the current user. A log line with the ids joined by commas and the request
     * postfix is written only on success. The result flag is returned either way.
     */
    @Logined
    @PUT
    @Path("/sharesetting")
    public MethodResult updateGPAModelSharesettings(@Context HttpServletRequest request, IportalAuthorizeSetting iportalAuthorizeSetting) {
        IportalResourceUtil.batchUpdateCheckParameter(iportalAuthorizeSetting);
        boolean result = resourceComponent.updateShareSettings(ResourceEntity.ResourceType.GPA_MODEL, iportalAuthorizeSetting.ids, iportalAuthorizeSetting.entities, this.getCurrentUser());
        if (result) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_SHARESETTING_PUT, StringUtils.join(iportalAuthorizeSetting.ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(result);
        return methodResult;
    }

    @GET
    @Path("/{id}/download")
    public void downloadFile(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("id") Integer gpaModelId) {
        // Anonymous callers are checked as a user named GUEST, so the permission lookups and the
        // download still receive a user name.
        User user = this.getCurrentUser();
        if (user == null) {
            user = new User();
            user.name = "GUEST";
        }
        // The fallback for callers lacking READ is the "portal:user:viewGPAModels" permission;
        // lacking rights and a missing model share one 404 message.
        if (!this.hasGPAModelAccess(gpaModelId, user, IportalAuthorizeEntity.PermissionType.READ, "portal:user:viewGPAModels")) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        String xmlContent = gpaModelContentComponent.getXMLContent(gpaModelId);
        GPAModel gpaModel = gpaModelComponent.selectGPAModelById(gpaModelId);
        // Both the stored XML and the model record are needed: the model's name and the XML go to
        // the download component, which writes the response; if either is missing the answer is
        // 404.
        if (!StringUtils.isEmpty(xmlContent) && gpaModel != null) {
            gpaModelContentComponent.downloadGPAModelById(request, response, gpaModel.name, xmlContent, gpaModelId, user.name);
            OperatedResourceUtil.recordOperatedResource(this.getCurrentUserName(), request.getHeader("Referer"), ResourceEntity.ResourceType.GPA_MODEL, gpaModelId, OperationType.VIEW);
        } else {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
    }

    /**
     * Deletion is all or nothing. If the array is null or empty, or the caller lacks DELETE on any
     * id, nothing is deleted and 404 is returned. Otherwise the component's result is passed back
     * unchanged.
     */
    @POST
    @Logined
    @Path("/batch-delete")
    public MethodResult deleteGPAModels(@Context HttpServletRequest request, Integer[] gpaModelIds) {
        User user = this.getCurrentUser();
        if (null != gpaModelIds && this.canDeleteAllGPAModels(Arrays.asList(gpaModelIds), user)) {
            MethodResult methodResult = gpaModelComponent.deleteGPAModelsWithContent(Arrays.asList(gpaModelIds));
            return methodResult;
        }
        throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
    }



    /**
     * Throws 400 for text that is empty, begins with "{" or contains an HTML doctype in any letter
     * case. Other text is encoded with the charset detectCharset picks and decoded as UTF-8.
     * Output over MAX_XML_BYTES becomes an empty string: three million Chinese characters take
     * 9,000,000 UTF-8 bytes and are blanked. An encoding failure is logged and also gives an empty
     * string.
     */
    private static String normalizeXmlText(String rawText) {
        String normalizedText;
        if (StringUtils.isEmpty(rawText) || StringUtils.startsWith(rawText, "{") || StringUtils.containsIgnoreCase(rawText, "<!DOCTYPE HTML")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, GPA_MODEL_TYPE_NAME));
        }
        try {
            byte[] buf = rawText.getBytes(detectCharset(rawText));
            if (buf.length > MAX_XML_BYTES || buf.length <= 0) {
                normalizedText = "";
            } else {
                normalizedText = new String(buf, UTF8_CHARSET);
            }
        } catch (UnsupportedEncodingException e) {
            logger.warn(resource.getMessage(IPortalResource.IPORTAL_GPA_MODEL_RESOURCE_UPLOAD_FAILED_INVALID_XML));
            normalizedText ="";
        }

        return normalizedText;
    }

    /**
     * Returns the first listed charset the text can be encoded with. getBytes never returns null,
     * and every Java runtime must support UTF-8, so the first entry is the one returned. The final
     * exception is reached only if no listed name is supported.
     */
    private static String detectCharset(String text) throws UnsupportedEncodingException {
        String[] charsetList = {"UTF-8", "GBK", "ISO-8859-1", "GB2312", "GB18030", "Big5", "Unicode", "ASCII"};

        for (String charset : charsetList) {
            try {
                byte[] res = text.getBytes(charset);
                if (res != null) {
                    return charset;
                }
            } catch (UnsupportedEncodingException e) {
                continue;
            }
        }
        throw new UnsupportedEncodingException();
    }


    /**
     * A JVM system property wins over an environment variable of the same name; the default is
     * used only when both are absent.
     */
    public static String getSystemPropertyOrEnv(String name, String defaultVal) {
        String v = System.getProperty(name);
        if (v == null) {
            v = System.getenv(name);
            if (v == null) {
                v = defaultVal;
            }
        }
        return v;
    }

    public static String trimLastSlash(String url) {
        if (StringUtils.isNotEmpty(url) && StringUtils.endsWith(url, "/")) {
            return StringUtils.substring(url, 0, url.length() - 1);
        } else {
            return url;
        }
    }

    /**
     * 检查是否拥有批量删除的权限
     */
    private boolean canDeleteAllGPAModels(List<Integer> gpaModelIds, User user) {
        // A null or empty list gives false, so a delete with no ids is refused. The loop stops at
        // the first id that lacks DELETE permission.
        if (CollectionUtils.isEmpty(gpaModelIds)) {
            return false;
        }
        for (Integer gpaModelId : gpaModelIds) {
            if (!gpaModelComponent.hasGPAModelPermission(gpaModelId, user, IportalAuthorizeEntity.PermissionType.DELETE)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The model's own permission for the requested access is tried first. Failing that, the caller
     * needs the given Shiro permission. When department management is enabled, the model's creator
     * must also be among the users the caller can manage. Department management counts as off when
     * any link in the settings chain is null.
     */
    private boolean hasGPAModelAccess(Integer gpaModelId, User user, IportalAuthorizeEntity.PermissionType accessType, String adminPermission) {
        if(gpaModelComponent.hasGPAModelPermission(gpaModelId, user, accessType)) {
            return true;
        }
        Subject subject = ThreadContext.getSubject();
        boolean isDepartmentEnable = false;
        if (settingManager != null && settingManager.getIportalSetting() != null && settingManager.getIportalSetting().departmentSetting != null) {
            isDepartmentEnable = settingManager.getIportalSetting().departmentSetting.enable;
        }
        return subject.isPermitted(adminPermission) && (!isDepartmentEnable || IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name).contains(gpaModelComponent.selectCreatorByGPAModelId(gpaModelId)));
    }
    /**
     * Applies the same rule as hasGPAModelAccess to READWRITE access, but with the fixed admin
     * update/delete permission and an owner name the caller already looked up.
     */
    private boolean hasAdminUpdateAccess(Integer gpaModelId, User user, String ownerName) {
        if(gpaModelComponent.hasGPAModelPermission(gpaModelId, user, IportalAuthorizeEntity.PermissionType.READWRITE)) {
            return true;
        }
        Subject subject = ThreadContext.getSubject();
        boolean isDepartmentEnable = false;
        if (settingManager != null && settingManager.getIportalSetting() != null && settingManager.getIportalSetting().departmentSetting != null) {
            isDepartmentEnable = settingManager.getIportalSetting().departmentSetting.enable;
        }
        return subject.isPermitted("portal:admin:updateDeleteGPAModels") && (!isDepartmentEnable || IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name).contains(ownerName));
    }
}
