/*
 * Serves the logged-in user's API keys over REST: listing, creating, updating, refreshing and
 * deleting keys, raising their access quotas, listing each key's bound resources with their
 * addresses, and reporting visit statistics. Create and update share validateKeyInfo, which clears
 * any client-supplied max count so that only applyDefaultMaxCount can set one from the portal key
 * settings. Quota changes go one of two ways. When quota audit is off, or the caller may audit the
 * applicant, the quotas are written at once. When audit is on, an apply record is stored, marked
 * PASS if the quotas were already written and WAITING otherwise. Endpoints that take a key id
 * check that the key belongs to the current user before touching it.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.ChangeParameter.IntervalType;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyInfo.KeyType;
import com.torrerio.iportal.web.commontypes.KeyInfoWithResources;
import com.torrerio.iportal.web.commontypes.KeyMaxCountApplyInfoWithQuotas;
import com.torrerio.iportal.web.commontypes.KeyMaxCountApplySetting;
import com.torrerio.iportal.web.commontypes.KeyResourceInfoWithAddresses;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.KeySearchParameter;
import com.torrerio.iportal.web.commontypes.LimitCountEntity;
import com.torrerio.iportal.web.commontypes.MaxCountApplyInfo;
import com.torrerio.iportal.web.commontypes.ResVisitCountChange;
import com.torrerio.iportal.web.commontypes.ResVisitCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo.ApplyStatus;
import com.torrerio.iportal.web.commontypes.ResourceApplySearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.UsageBase;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.KeyComponent;
import com.torrerio.iportal.web.components.KeyCountComponent;
import com.torrerio.iportal.web.components.ResStatisticsComponent;
import com.torrerio.iportal.web.components.ResourceApplyInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalKeyResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.KeyUtil;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.IportalKeyConfig;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter.OrderType;
import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

import static com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum.DATA;
import static com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum.SERVICE;
import static org.apache.commons.lang3.ObjectUtils.firstNonNull;

/**
 * KeyResource：key的相关restful服务类
 *
 */
@JaxrsResource
public class KeyResource extends IportalJaxrsResourceBase {

    /**
     * Stores and queries key records: paging, add, update, delete, refresh and ownership checks.
     */
    @Autowired
    private KeyComponent keyComponent;
    /**
     * Holds per-key resource bindings and their quotas, plus the user's summed key usage used to
     * cap key creation.
     */
    @Autowired
    private KeyCountComponent keyCountComponent;
    /**
     * Reads and writes quota apply records of type KEY_MAXCOUNT, including existence and
     * delete-permission checks.
     */
    @Autowired
    ResourceApplyInfoComponent applyInfoComponent;
    /**
     * Used only to check that the key ids in a quota application exist.
     */
    @Autowired
    IportalResourceComponent resourceComponent;
    /**
     * Passed to IportalManagerUtil to find which users the caller may manage when department
     * settings are on.
     */
    @Autowired
    DepartmentComponent departmentComponent;
    @Autowired
    ResStatisticsComponent resStatisticsComponent;
    /**
     * Looks up service records so their proxied URL can be listed as a key resource address.
     */
    @Autowired
    ServiceInfoComponent serviceInfoComponent;

    /**
     * Messages for portal-wide errors such as missing parameters, missing resources or no
     * permission.
     */
    private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<>(
            IPortalResource.class);

    /**
     * Messages for key-specific validation errors.
     */
    private static final ResourceManager keyResourceManager = new ResourceManager(IPortalKeyResource.class);

    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            "com.torrerio.iportal.web.rest.resources.IPortalResource");

    /**
     * Writes operation-log lines for apply records added or deleted, each suffixed with request
     * details from UrlTool.getOpeLogPostfix.
     */
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(KeyResource.class, operationResourceManager);

    /**
     * Upper bound on the limitation string of a MOBILE client key; a null limitation also counts
     * as too long.
     */
    private static final int MAX_MOBILE_LIMITATION_LENGTH = 72;
    private static final int MAX_NAME_LENGTH = 200;
    /**
     * Upper bound on the whole comma-separated WEB limitation string, checked before it is split.
     */
    private static final int MAX_WEB_LIMITATION_LENGTH = 72000;
    /**
     * Each WEB limitation entry must start with one of these followed by "://"; the match is
     * case-sensitive.
     */
    private static final String[] ALLOWED_SCHEMES = {"http", "https"};
    private static final String LIMITATION_PARAM_NAME = "limitation";
    /**
     * Joined to the server base URL and a data id to build the data addresses listed for a key.
     */
    private static final String DATAS_URL_PREFIX = "/web/datas/";
    private static final String MYCONTENT_DATAS_URL_PREFIX = "/web/mycontent/datas/";

    public KeyResource() {
    }

    /**
     * Wires only the key and key-count components; every other component stays null unless a
     * setter or injection fills it, so only paths that use these two can run.
     */
    KeyResource(KeyComponent keyComponent, KeyCountComponent keyCountComponent) {
        this.keyComponent = keyComponent;
        this.keyCountComponent = keyCountComponent;
    }

    public void setResStatisticsComponent(ResStatisticsComponent resStatisticsComponent) {
        this.resStatisticsComponent = resStatisticsComponent;
    }

    /**
     * The user name from the request is always overwritten, so a caller can only page through
     * their own keys.
     */
    @Logined
    @GET
    public Page<KeyInfo> getKeyInfoPage(@Context HttpServletRequest request) {
        KeySearchParameter keyParam = buildKeySearchParameter(request);
        keyParam.userName = getCurrentUserName();
        return keyComponent.getKeyInfosPage(keyParam);
    }

    /**
     * Same search as getKeyInfoPage but returns each key with its bound resources; JAX-RS picks
     * this method when the client asks for the v2 media type.
     */
    @Logined
    @GET
    @Produces("application/vnd.supermap.iportal-v2+json")
    public Page<KeyInfoWithResources> getKeyInfosWithResourcesPage(@Context HttpServletRequest request) {
        KeySearchParameter keyParam = buildKeySearchParameter(request);
        keyParam.userName = getCurrentUserName();
        return keyComponent.getKeyInfosWithResourcesPage(keyParam);
    }

    /**
     * Reads paging and filters from the query string: currentPage defaults to 1, pageSize to 10,
     * and missing tags or keywords become empty arrays rather than null.
     */
    private KeySearchParameter buildKeySearchParameter(HttpServletRequest request) {
        KeySearchParameter keyParam = new KeySearchParameter();
        Map<String, String> params = UrlTool.buildUrlParameter(request);
        int currentPage = UrlTool.parseParamValue("currentPage", params,
                Integer.class, 1);
        int pageSize = UrlTool.parseParamValue("pageSize", params,
                Integer.class, 10);
        keyParam.currentPage = currentPage;
        keyParam.pageSize = pageSize;
        keyParam.tags = UrlTool.parseParamValue("tags", params, String[].class, new String[0]);
        keyParam.keywords = UrlTool.parseParamValue("keywords", params, String[].class, new String[0]);
        return keyParam;
    }

    /**
     * Updates a key from a body that names its services as a serviceIds string. Service ids are
     * checked first, because validateKeyInfo would also reject a null body but does not look at
     * serviceIds.
     */
    @Logined
    @PUT
    public MethodResult updateKey(KeyInfo keyInfo){
        validateKeyInfoServiceIds(keyInfo);
        validateKeyInfo(keyInfo);
        // The owner is taken from the session, not the body, so a key cannot be reassigned to
        // another user.
        keyInfo.userName = getCurrentUserName();
        MethodResult result = new MethodResult();
        boolean succeed = keyComponent.updateKeyInfo(keyInfo);
        if (succeed) {
            // validateKeyInfo has just cleared maxCount and maxCountType, so the configured
            // default, if any, is filled in before the resource quotas are rebuilt.
            applyDefaultMaxCount(keyInfo);
            keyCountComponent.updateKeyResources(keyInfo);
        }
        result.setSucceed(succeed);
        return result;
    }

    /**
     * Updates a key from a body that carries a resource list instead of a serviceIds string. The
     * path id overrides any id in the body.
     */
    @Logined
    @PUT
    @Path("{id}")
    public MethodResult updateKeyInfo(KeyInfoWithResources keyInfoWithResources,
                                      @PathParam("id") Integer keyInfoId) {
        if (keyInfoWithResources != null) {
            keyInfoWithResources.id = keyInfoId;
            keyInfoWithResources.userName = getCurrentUserName();
        }
        // A null body gives a null KeyInfo, which validateKeyInfo turns into a 400 before the
        // resources field is read.
        KeyInfo keyInfo = toKeyInfo(keyInfoWithResources);
        validateKeyInfo(keyInfo);

        MethodResult result = new MethodResult();
        boolean succeed = keyComponent.updateKeyInfo(keyInfo);
        if (succeed) {
            applyDefaultMaxCount(keyInfo);
            keyCountComponent.updateKeyResources(keyInfo, keyInfoWithResources.resources);
        }
        result.setSucceed(succeed);
        return result;
    }

    /**
     * A negative id is rejected with 400; any other id goes to the component together with the
     * current user.
     */
    @Logined
    @PUT
    @Path("{id}/refresh")
    public MethodResult refreshKey(@PathParam("id") int id){
        if (id < 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REFRESH_PARAM_ID_NULL));
        }
        MethodResult result = new MethodResult();
        result.setSucceed(keyComponent.refreshKey(id, getCurrentUser()));
        return result;
    }

    /**
     * Looks for the caller's SYSTEM_DEFAULT key and returns the key string of the first match as
     * the custom result with succeed set to true.
     */
    @Logined
    @GET
    @Path("/default")
    public MethodResult getDefaultKey(){
        KeySearchParameter param = new KeySearchParameter();
        param.userName = getCurrentUserName();
        param.types = new KeyType[]{KeyType.SYSTEM_DEFAULT};

        Page<KeyInfo> keyInfoPage = keyComponent.getKeyInfosPage(param);
        MethodResult result = new MethodResult();
        // With no page or an empty page, the result goes back without setSucceed having been
        // called.
        if (keyInfoPage == null) {
            return result;
        }
        List<KeyInfo> content = keyInfoPage.content;
        if(CollectionUtils.isEmpty(content)){
            return result;
        }
        result.setCustomResult(content.get(0).key);
        result.setSucceed(true);
        return result;
    }

    /**
     * Ids come from the request by UrlTool.buildIdsList; the component receives the current user
     * along with them.
     */
    @Logined
    @DELETE
    public MethodResult deleteKeyInfos(@Context HttpServletRequest request){
        List<Integer> ids = UrlTool.buildIdsList(request);
        MethodResult result = new MethodResult();

        boolean succeed = keyComponent.deleteKeys(ids, getCurrentUser());
        // Apply records are removed only after the keys are deleted, so a failed delete leaves
        // both keys and apply records in place.
        if(succeed){
            //删除key的申请信息
            applyInfoComponent.deleteApplyInfosByResourceIds(ResourceType.KEY_MAXCOUNT, ids);
        }
        result.setSucceed(succeed);
        return result;
    }

    /**
     * Rejects a body that KeyUtil.isParamNull flags with 400, then stores the limit for the
     * current user.
     */
    @Logined
    @POST
    @Path("/setting/updateLimitCount")
    public MethodResult updateUserStrategy(LimitCountEntity limitCountEntity) {
        if (KeyUtil.isParamNull(limitCountEntity)){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_UPDATE_LIMITCOUNT_ILLEGAL));
        }
        String userName = getCurrentUserName();
        boolean isSuccess = keyCountComponent.addLimitedAccessCountInfo(userName, limitCountEntity);
        MethodResult result = new MethodResult();
        result.setSucceed(isSuccess);
        return result;
    }

    /**
     * Creates a CUSTOM key from a body with a serviceIds string, unless the user's summed key
     * usage has reached its maximum, in which case it answers 400.
     */
    @Logined
    @POST
    public MethodResult generatKey(KeyInfo keyInfo){
        MethodResult result = new MethodResult();
        validateKeyInfoServiceIds(keyInfo);
        validateKeyInfo(keyInfo);
        String currentUserName = getCurrentUserName();
        UsageBase sum = keyCountComponent.getUserKeySumUsage(currentUserName);
        if (UsageBase.isNotReachMax(sum)){
            keyInfo.userName = currentUserName;
            keyInfo.serviceIds = keyInfo.serviceIds.replaceAll("\\[|\\]", "");
            keyInfo.keyType = KeyType.CUSTOM;
            // Create and update times are set to the same instant.
            keyInfo.createTime = System.currentTimeMillis();
            keyInfo.updateTime = keyInfo.createTime;
            applyDefaultMaxCount(keyInfo);
            // The key row is written before its resource bindings, because addKeyResources needs
            // the id that the add sets on keyInfo.
            boolean succeed = keyComponent.addKeyInfo(keyInfo);
            if (succeed) {
                // If the bindings fail, the new key is deleted again so no key is left without
                // resources, and the result reports failure.
                succeed = keyCountComponent.addKeyResources(keyInfo);
                if (!succeed) {
                    keyComponent.deleteKeys(Arrays.asList(keyInfo.id), getCurrentUser());
                }
                // When addKeyInfo itself fails, setSucceed is never called on the result.
                result.setSucceed(succeed);
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_SUM_MAXCOUNT));
        }
        return result;
    }

    /**
     * Same flow as generatKey, but the resources come as a list in the body, so no serviceIds
     * format check is done.
     */
    @Logined
    @POST
    @Produces("application/vnd.supermap.iportal-v2+json")
    public MethodResult generatKeyWithResources(KeyInfoWithResources keyInfoWithResources) {
        MethodResult result = new MethodResult();
        KeyInfo keyInfo = toKeyInfo(keyInfoWithResources);
        validateKeyInfo(keyInfo);
        String currentUserName = getCurrentUserName();
        UsageBase sum = keyCountComponent.getUserKeySumUsage(currentUserName);
        if (UsageBase.isNotReachMax(sum)) {
            keyInfo.userName = currentUserName;
            keyInfo.keyType = KeyType.CUSTOM;
            keyInfo.createTime = System.currentTimeMillis();
            keyInfo.updateTime = keyInfo.createTime;
            applyDefaultMaxCount(keyInfo);
            boolean succeed = keyComponent.addKeyInfo(keyInfo);
            if (succeed) {
                succeed = keyCountComponent.addKeyResources(keyInfo, keyInfoWithResources.resources);
                if (!succeed) {
                    keyComponent.deleteKeys(Arrays.asList(keyInfo.id), getCurrentUser());
                }
                result.setSucceed(succeed);
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_SUM_MAXCOUNT));
        }
        return result;
    }

    /**
     * Lists the current user's key quota applications. The search is always limited to
     * KEY_MAXCOUNT records with the caller as the only applicant.
     */
    @Logined
    @GET
    @Path("/maxcountapplyinfos")
    public Page<MaxCountApplyInfo> getApplyInfos(@Context HttpServletRequest request) throws HttpException {

        ResourceApplySearchParameter parameter = UrlTool.buildResourceApplySearchParam(request);

        if (null != parameter.applyStatuses && parameter.applyStatuses.length > 0) {
            // A null entry means a status in the query could not be parsed, so the request is
            // rejected with 400 rather than silently ignored.
            for (ApplyStatus status : parameter.applyStatuses) {
                if (null == status) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Parameter applyStatuses is not valid json.");
                }
            }
        }
        User currentUser = getCurrentUser();
        parameter.currentUser = currentUser;
        parameter.resourceTypes.add(ResourceType.KEY_MAXCOUNT);
        parameter.applicants = new String[]{currentUser.name};

        return applyInfoComponent.getMaxCountApplyInfo(parameter);
    }

    /**
     * Deletes quota apply records by id. It answers 404 if they do not exist and 401 if the caller
     * lacks permission, and writes an operation log only on success.
     */
    @Logined
    @ReturnMethodResult
    @DELETE
    @Path("/maxcountapplyinfos")
    public boolean deleteApplyInfos(@Context HttpServletRequest request) {

        List<Integer> ids = UrlTool.buildIdsList(request);
        if (!applyInfoComponent.areApplyInfosExist(ids)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.IPORTAL_APPLY_INFOS_RESOURCE_APPLY_NOT_EXIST));
        }

        //仅ADMIN和有删除key配额申请权限的用户可删除申请记录
        User currentUser = getCurrentUser();
        // Permission passes if the component allows the delete outright, or if the caller may
        // audit every applicant of the listed records. allMatch needs all of them, so one record
        // from an unmanaged user blocks the whole call.
        if (!applyInfoComponent.hasDeletePermission(ids, currentUser) &&
                !ids.stream().allMatch(applyId -> hasQuotaAuditPermission(currentUser, "portal:admin:checkDeleteKeyQuotaApplys",
                        applyInfoComponent.getApplicantByApplyId(applyId)))) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    portalResourceManager.getMessage(IPortalResource.IPORTAL_APPLY_INFOS_RESOURCE_DELETE_NO_PERMISSION));
        }

        boolean succeed = applyInfoComponent.deleteMaxCountApplyInfos(ids);

        if (succeed) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APPLY_INFOS_RESOURCE_DELETE,
                    StringUtils.join(ids, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        return succeed;
    }

    /**
     * Requests a new max count for one or more of the caller's keys. The body must carry
     * maxCountType and a non-empty keyIds, and every key must exist and belong to the caller.
     */
    @Logined
    @POST
    @Path("/maxcountapplyinfos")
    public MethodResult applyMaxCount(@Context HttpServletRequest request, KeyMaxCountApplySetting keyMaxCountApplySetting) {
        if (keyMaxCountApplySetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "applySetting"));
        }
        if (keyMaxCountApplySetting.maxCountType == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "maxCountType"));
        }
        if (CollectionUtils.isEmpty(keyMaxCountApplySetting.keyIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "keyIds"));
        }

        //检查key是否存在
        if (!resourceComponent.areResourcesExist(ResourceType.KEY, keyMaxCountApplySetting.keyIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.IPORTAL_KEYS_RESOURCE_MAXCOUNT_POST_KEY_NOT_EXIST));
        }

        User currentUser = getCurrentUser();
        //检查是否为Key持有者
        boolean isKeyOwner = keyComponent.isKeyOwner(keyMaxCountApplySetting.keyIds, currentUser.name);
        if (!isKeyOwner) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.IPORTAL_KEYS_RESOURCE_MAXCOUNT_POST_NOT_KEY_OWNER));
        }

        // If any of these keys already has an application, they are fetched, and a WAITING one
        // stops the request with 400. Records in any other status do not block a new application.
        if (applyInfoComponent.appliedResourcesExist(ResourceType.KEY_MAXCOUNT, keyMaxCountApplySetting.keyIds, currentUser.name)) {
            //如果存在正在申请的key，则提示
            ResourceApplySearchParameter param = new ResourceApplySearchParameter();
            param.resourceTypes.add(ResourceType.KEY_MAXCOUNT);
            Integer[] resourceIds = new Integer[keyMaxCountApplySetting.keyIds.size()];
            param.resourceIds = keyMaxCountApplySetting.keyIds.toArray(resourceIds);
            param.currentUser = currentUser;
            List<MaxCountApplyInfo> existingApplyInfos = applyInfoComponent.getMaxCountApplyInfo(param).content;
            for (MaxCountApplyInfo eapply : existingApplyInfos) {
                if (eapply.applyStatus.equals(ApplyStatus.WAITING)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            portalResourceManager.getMessage(IPortalResource.IPORTAL_KEYS_RESOURCE_MAXCOUNT_POST_ALREADY_APPLIED));
                }
            }
        }

        // Copies keyIds into the generic resourceIds and resourceType fields used when the apply
        // records are built below.
        keyMaxCountApplySetting.resourceIds = keyMaxCountApplySetting.keyIds;
        keyMaxCountApplySetting.resourceType = ResourceType.KEY_MAXCOUNT;

        boolean success = false;
        List<MaxCountApplyInfo> applyInfos = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        ApplyStatus applyStatus = ApplyStatus.WAITING;

        // A missing portal setting or key config counts as audit off.
        IportalKeyConfig keyConfig = settingManager.getIportalSetting() != null
                ? settingManager.getIportalSetting().keyConfig : null;
        // Quotas are written at once when audit is off or the caller may audit themselves. In that
        // case any record stored below is marked PASS instead of WAITING.
        if (keyConfig == null || keyConfig.allowQuotaAudit == null || !keyConfig.allowQuotaAudit ||
                hasQuotaAuditPermission(currentUser, "portal:admin:checkDeleteKeyQuotaApplys", currentUser.name)) {

            applyStatus = ApplyStatus.PASS;
            List<KeyInfo> keyInfos = new ArrayList<>();
            for (Integer keyId : keyMaxCountApplySetting.keyIds) {
                KeyInfo keyInfo = new KeyInfo();
                keyInfo.id = keyId;
                keyInfo.maxCountType = keyMaxCountApplySetting.maxCountType;
                keyInfo.maxCount = keyMaxCountApplySetting.maxCount;
                keyInfos.add(keyInfo);
            }
            // Each key gets a bare KeyInfo carrying only its id and the requested max count and
            // type.
            success = keyCountComponent.updateKeyResourceQuotasByKeyInfos(keyInfos);
        }

        //判断是否开启配额审核
        if (keyConfig != null && keyConfig.allowQuotaAudit != null && keyConfig.allowQuotaAudit) {
            // One record per key, all sharing the same timestamp, reason and requested max count.
            for (Integer resourceId : keyMaxCountApplySetting.resourceIds) {
                MaxCountApplyInfo info = new MaxCountApplyInfo();
                info.resourceType = keyMaxCountApplySetting.resourceType;
                info.resourceId = resourceId;
                info.applyReason = keyMaxCountApplySetting.applyReason;
                info.applicant = currentUser.name;
                info.applyStatus = applyStatus;
                info.applyTime = currentTime;
                info.updateTime = currentTime;
                info.maxCount = keyMaxCountApplySetting.maxCount;
                info.maxCountType = keyMaxCountApplySetting.maxCountType;
                applyInfos.add(info);
            }

            success = applyInfoComponent.addMaxCountApplyInfos(applyInfos);

            if (success) {
                operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APPLY_INFOS_RESOURCE_POST,
                        keyMaxCountApplySetting.resourceType.name(),
                        StringUtils.join(keyMaxCountApplySetting.resourceIds, ",")) + UrlTool.getOpeLogPostfix(request));
            }
        }
        MethodResult result = new MethodResult();
        result.setSucceed(success);
        return result;
    }

    /**
     * Changes the per-resource quotas of one key. It uses the same ownership, pending-application
     * and audit rules as applyMaxCount, but carries a list of per-resource quotas instead of one
     * max count.
     */
    @Logined
    @PUT
    @Path("{id}/quotas")
    public MethodResult updateKeyQuotas(@PathParam("id") int id,
                                        @Context HttpServletRequest request,
                                        KeyMaxCountApplyInfoWithQuotas applyInfoWithQuotas) {
        if (applyInfoWithQuotas == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "applySetting"));
        }

        // A null quota list is treated as empty, and each listed quota must name a maxCountType.
        for (KeyResourceQuotaInfo quota : firstNonNull(applyInfoWithQuotas.quotas,
                Collections.<KeyResourceQuotaInfo>emptyList())) {
            if (quota.maxCountType == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "maxCountType"));
            }
        }

        User currentUser = getCurrentUser();
        //检查是否为Key持有者
        boolean isKeyOwner = keyComponent.isKeyOwner(Lists.newArrayList(id), currentUser.name);
        if (!isKeyOwner) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.IPORTAL_KEYS_RESOURCE_MAXCOUNT_POST_NOT_KEY_OWNER));
        }

        if (applyInfoComponent.appliedResourcesExist(ResourceType.KEY_MAXCOUNT, Lists.newArrayList(id), currentUser.name)) {
            //如果存在正在申请的key，则提示
            ResourceApplySearchParameter param = new ResourceApplySearchParameter();
            param.resourceTypes.add(ResourceType.KEY_MAXCOUNT);
            param.resourceIds = new Integer[]{id};
            param.currentUser = currentUser;
            List<MaxCountApplyInfo> existingApplyInfos = applyInfoComponent.getMaxCountApplyInfo(param).content;
            for (MaxCountApplyInfo eapply : existingApplyInfos) {
                if (eapply.applyStatus.equals(ApplyStatus.WAITING)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            portalResourceManager.getMessage(IPortalResource.IPORTAL_KEYS_RESOURCE_MAXCOUNT_POST_ALREADY_APPLIED));
                }
            }
        }
        boolean success = false;

        // 只保留与已有配额不同的输入配额
        applyInfoWithQuotas.quotas = mergeQuotas(id, applyInfoWithQuotas.quotas);

        long currentTime = System.currentTimeMillis();
        ApplyStatus applyStatus = ApplyStatus.WAITING;
        IportalKeyConfig keyConfig = settingManager.getIportalSetting() != null
                ? settingManager.getIportalSetting().keyConfig : null;

        // Same decision as in applyMaxCount: a direct write when audit is off or the caller may
        // audit themselves, with any apply record stored afterwards marked PASS.
        if (keyConfig == null || keyConfig.allowQuotaAudit == null || !keyConfig.allowQuotaAudit ||
                hasQuotaAuditPermission(currentUser, "portal:admin:checkDeleteKeyQuotaApplys", currentUser.name)) {
            applyStatus = ApplyStatus.PASS;
            success = keyCountComponent.updateKeyResourceQuotas(id, applyInfoWithQuotas.quotas);
        }

        //判断是否开启配额审核
        if (keyConfig != null && keyConfig.allowQuotaAudit != null && keyConfig.allowQuotaAudit) {
            applyInfoWithQuotas.resourceType = ResourceType.KEY_MAXCOUNT;
            applyInfoWithQuotas.resourceId = id;
            applyInfoWithQuotas.applyStatus = applyStatus;
            applyInfoWithQuotas.applicant = currentUser.name;
            applyInfoWithQuotas.applyStatus = applyStatus;
            applyInfoWithQuotas.applyTime = currentTime;
            applyInfoWithQuotas.updateTime = currentTime;
            success = applyInfoComponent.addMaxCountApplyInfoWithQuotas(applyInfoWithQuotas);

            if (success) {
                operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_APPLY_INFOS_RESOURCE_POST,
                        applyInfoWithQuotas.resourceType.name(),
                        id) + UrlTool.getOpeLogPostfix(request));
            }
        }
        MethodResult result = new MethodResult();
        result.setSucceed(success);
        return result;
    }

    /**
     * Reuses getKeyQuotas for the ownership check, paging and filters, then turns each quota row
     * into an entry with id, name and addresses while keeping the same paging numbers.
     */
    @Logined
    @GET
    @Path("{id}/resources")
    public Page<KeyResourceInfoWithAddresses> getKeyResources(@PathParam("id") int id, @Context HttpServletRequest request){
        Page<KeyResourceQuotaInfo> keyResourceQuotaInfoPage = getKeyQuotas(id, request);
        Page<KeyResourceInfoWithAddresses> resourceInfoPage = new Page<>();
        resourceInfoPage.currentPage = keyResourceQuotaInfoPage.currentPage;
        resourceInfoPage.pageSize = keyResourceQuotaInfoPage.pageSize;
        resourceInfoPage.total = keyResourceQuotaInfoPage.total;
        resourceInfoPage.content = Lists.newArrayList();

        for (KeyResourceQuotaInfo keyResourceQuotaInfo : keyResourceQuotaInfoPage.content) {
            KeyResourceInfoWithAddresses resourceWithAddresses = new KeyResourceInfoWithAddresses();
            resourceWithAddresses.id = keyResourceQuotaInfo.resourceId;
            resourceWithAddresses.name = keyResourceQuotaInfo.resourceName;
            // SERVICE rows get the proxied service URL and DATA rows get the list of data
            // endpoints. Any other type is left with no addresses set.
            switch (keyResourceQuotaInfo.resourceType) {
                case SERVICE:
                    resourceWithAddresses.addresses = getServiceAddresses(request, resourceWithAddresses.id);
                    break;
                case DATA:
                    resourceWithAddresses.addresses = getDataAddresses(request, resourceWithAddresses.id);
                    break;
            }
            // A missing resource name is sent as an empty string instead of null.
            if (resourceWithAddresses.name == null) {
                resourceWithAddresses.name = "";
            }
            resourceInfoPage.content.add(resourceWithAddresses);
        }
        return resourceInfoPage;
    }

    /**
     * 返回当前用户指定key的访问量变化情况
     *
     * @param resourceId key的ID
     * @return 访问量变化列表
     */
    @Logined
    @GET
    @Path("{id}/visit/countchanges")
    public List<ResVisitCountChange> visitCountChanges(@PathParam("id") int resourceId, @Context HttpServletRequest request) {
        if (resourceId <= 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REFRESH_PARAM_ID_NULL));
        }
        List<Integer> resourceIds = new ArrayList<>();

        KeyInfo keyInfo = keyComponent.getKeyInfoById(resourceId);
        if (keyInfo != null && keyInfo.userName.equals(getCurrentUserName()))
            resourceIds.add(resourceId);
        else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        Map<String, String> params = UrlTool.buildUrlParameter(request);

        ResVisitCountChangeParameter param = new ResVisitCountChangeParameter();
        // startTime, endTime and intervalType are optional and stay null when absent; the
        // statistics component receives them as given.
        param.startTime = UrlTool.parseParamValue("startTime", params, Long.class, null);
        param.endTime = UrlTool.parseParamValue("endTime", params, Long.class, null);
        param.resourceType = ResourceType.KEY;
        param.intervalType = UrlTool.parseParamValue("intervalType", params, IntervalType.class, null);
        param.resourceIds = resourceIds;

        return resStatisticsComponent.getResVisitCountChanges(param);
    }

    /**
     * Pages through one key's resource quotas, filtered by name and type and sorted as requested.
     * The key must belong to the caller, or the request gets the same not-exist-or-no-permission
     * 400.
     */
    @Logined
    @GET
    @Path("{id}/quotas")
    public Page<KeyResourceQuotaInfo> getKeyQuotas(@PathParam("id") int id, @Context HttpServletRequest request){
        KeyInfo keyInfo = keyComponent.getKeyInfoById(id);
        if(keyInfo != null && keyInfo.userName.equals(getCurrentUserName())){
            KeyResourceSearchParameter searchParameter = new KeyResourceSearchParameter();
            Map<String, String> params = UrlTool.buildUrlParameter(request);

            searchParameter.currentPage = UrlTool.parseParamValue("currentPage", params,
                    Integer.class, 1);
            searchParameter.pageSize = UrlTool.parseParamValue("pageSize", params,
                    Integer.class, 10);
            searchParameter.resourceName = UrlTool.parseParamValue(
                    "resourceName", params, String.class, null);
            searchParameter.resourceType = UrlTool.parseParamValue(
                    "resourceType", params, KeyResourceTypeEnum.class, null);
            searchParameter.orderBy = UrlTool.parseParamValue("orderBy", params,
                    KeyResourceSearchParameter.KeyResourceOrderBy.class, null);
            searchParameter.orderType = UrlTool.parseParamValue("orderType", params,
                    OrderType.class, null);
            // keycodeId limits the search to the requested key.
            searchParameter.keycodeId = id;
            return keyCountComponent.getKeyResourceQuotaInfos(searchParameter);
        }
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
    }

    /**
     * 是否有key配额审核权限
     */
    private boolean hasQuotaAuditPermission(User currentUser, String rightCode, String applicant) {
        Subject subject = ThreadContext.getSubject();
        if (subject.hasRole("ADMIN")) {
            return true;
        } else if (subject.isPermitted(rightCode)) {
            IportalSetting setting = IportalSettingManager.getInstance().getIportalSetting();
            // A null setting or null department setting falls through to the managed-user check,
            // just as an enabled one does.
            if (setting != null && setting.departmentSetting != null && !setting.departmentSetting.enable) {
                return true;
            } else {
                Collection<String> userNames = IportalManagerUtil.getCanManagedUserNames(departmentComponent, currentUser
                        .name);
                if(userNames.contains(applicant)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires a non-null body and a serviceIds string of comma-separated digit runs, for example
     * "3,17,42". Blank input and any other format both answer 400.
     */
    private void validateKeyInfoServiceIds(KeyInfo keyInfo) {
        if (null == keyInfo) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_NULL, "keyInfo"));
        }

        String serviceIds = keyInfo.serviceIds;

        if (StringUtils.isBlank(serviceIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_NULL, "serviceIds"));
        }
        if (!isValidServiceIds(serviceIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_ILLEGAL, "serviceIds"));
        }
    }

    /**
     * Checks the fields shared by every key create and update: a non-blank limitation and name, a
     * client type, a name of at most 200 characters, and an expiration that is null or not yet
     * past. The limitation is then checked against the client type.
     */
    private void validateKeyInfo(KeyInfo keyInfo) {
        if (null == keyInfo) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_NULL, "keyInfo"));
        }
        String limitation = keyInfo.limitation;
        String name = keyInfo.name;
        KeyInfo.ClientType clientType = keyInfo.clientType;
        if (StringUtils.isBlank(limitation) || StringUtils.isBlank(name) || clientType == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_NULL, "limitation or name or clientType"));
        }
        if (isLengthExceeded(name, MAX_NAME_LENGTH)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_ILLEGAL, "name"));
        }
        if (keyInfo.expiration != null && System.currentTimeMillis() > keyInfo.expiration) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_ILLEGAL, "expiration"));
        }
        // Clears any max count sent by the client, so the only values that reach storage are the
        // configured defaults from applyDefaultMaxCount or an approved quota change.
        keyInfo.maxCount = null;
        keyInfo.maxCountType = null;
        // SERVER keys take IPv4 addresses, ranges or CIDR blocks; WEB keys take http or https
        // origins; MOBILE keys only have a length limit. Any other client type is rejected.
        switch (clientType) {
            case SERVER:
                if (!isValidIpLimitation(limitation)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_ILLEGAL,
                                    LIMITATION_PARAM_NAME));
                }
                break;
            case WEB:
                if (!isValidWebLimitation(limitation)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_ILLEGAL,
                                    LIMITATION_PARAM_NAME));
                }
                break;
            case MOBILE:
                if (isLengthExceeded(limitation, MAX_MOBILE_LIMITATION_LENGTH)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_ILLEGAL,
                                    LIMITATION_PARAM_NAME));
                }
                break;
            default:
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        keyResourceManager.getMessage(IPortalKeyResource.KEY_REGISTER_PARAM_ILLEGAL,
                                LIMITATION_PARAM_NAME));
        }
    }

    /**
     * matches() must cover the whole string, so "12,34" passes while "12,", " 12" or "[12]" fail.
     */
    private boolean isValidServiceIds(String serviceIds) {
        String regex = "\\d+(\\,\\d+)*";
        return serviceIds.matches(regex) ? true : false;
    }

    private boolean isValidIpLimitation(String limitation) {
        if (limitation.contains(",")) {
            String[] ips = limitation.split("\\,");
            for (int i = 0; i < ips.length; i++) {
                if (!isValidIpLimitation(ips[i]) || StringUtils.isEmpty(ips[i])) {
                    return false;
                }
            }
        } else if (limitation.contains("-")) {
            String[] ips = limitation.split("\\-");
            if (ips.length != 2) {
                return false;
            } else {
                return isValidIpLimitation(ips[0]) && isValidIpLimitation(ips[1]);
            }
        } else {
            String regexIp = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]"
                    + "\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]"
                    + "\\d|25[0-5])$";
            String regexCidr = "^(?:(?:[0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\." +
                    "){3}(?:[0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\/" +
                    "([1-9]|[1-2]\\d|3[0-2])$";
            //仅校验 IPv4 地址或 IPv4 CIDR
            return limitation.matches(regexIp) || limitation.matches(regexCidr);
        }
        return true;
    }

    private boolean isValidWebLimitation(String limitation) {
        if (StringUtils.isEmpty(limitation) || limitation.length() > MAX_WEB_LIMITATION_LENGTH) {
            return false;
        }
        if (limitation.contains(",")) {
            String[] domains = limitation.split("\\,");
            for (int i = 0; i < domains.length; i++) {
                if (!hasAllowedScheme(domains[i]) || StringUtils.isEmpty(domains[i])) {
                    return false;
                }
            }
        } else {
            return hasAllowedScheme(limitation);
        }
        return true;
    }

    private boolean hasAllowedScheme(String domain) {
        for (String scheme : ALLOWED_SCHEMES) {
            if (domain.startsWith(scheme + "://")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null counts as exceeded, so callers reject a missing value and an overlong one the same way.
     */
    private boolean isLengthExceeded(String string, int maxLength) {
        return null == string || string.length() > maxLength;
    }

    /**
     * Fills in the portal's default max count when one is configured. A value of -1 or null means
     * no default, and keyInfo is left unchanged. The type name must match a MaxCountType constant,
     * or valueOf throws IllegalArgumentException.
     */
    private void applyDefaultMaxCount(KeyInfo keyInfo) {
        IportalKeyConfig keyConfig = settingManager.getIportalSetting() != null
                ? settingManager.getIportalSetting().keyConfig : null;

        if (keyConfig != null &&
                keyConfig.defaultMaxCount != null && keyConfig.defaultMaxCount != -1) {
            keyInfo.maxCount = keyConfig.defaultMaxCount;
            keyInfo.maxCountType = keyConfig.defaultMaxCountType != null ?
                    KeyInfo.MaxCountType.valueOf(keyConfig.defaultMaxCountType) : null;
        }
    }

    /**
     * Copies only the plain key fields. serviceIds, max counts and the resource list are left out,
     * and the resources are passed separately by the callers.
     */
    private KeyInfo toKeyInfo(KeyInfoWithResources keyInfoWithResources) {
        if (keyInfoWithResources == null) {
            return null;
        }
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.id = keyInfoWithResources.id;
        keyInfo.name = keyInfoWithResources.name;
        keyInfo.clientType = keyInfoWithResources.clientType;
        keyInfo.limitation = keyInfoWithResources.limitation;
        keyInfo.expiration = keyInfoWithResources.expiration;
        keyInfo.tags = keyInfoWithResources.tags;
        keyInfo.userName = keyInfoWithResources.userName;
        return keyInfo;
    }

    /**
     * Data addresses are lists; a service address is listed only while the service proxy is
     * enabled. The proxied URL is refreshed first and then rewritten to the request's host name,
     * so the caller gets a URL that matches the host it called.
     */
    private List<String> getServiceAddresses(HttpServletRequest request, int resourceId) {
        if (settingManager.getIportalSetting().serviceProxy != null
                && settingManager.getIportalSetting().serviceProxy.enable) {
            ServiceInfo info = serviceInfoComponent.getServiceInfoById(resourceId);
            if (info == null) {
                return new ArrayList<>();
            }
            // 取代理地址
            ServiceProxiedUrlUtils.getInstance().ensureProxiedUrlUpdated();
            ServiceProxiedUrlUtils.updataServiceInfoWithRequestHost(request.getServerName(), info);
            return Lists.newArrayList(info.proxiedUrl);
        } else {
            return new ArrayList<>();
        }
    }

    private List<String> getDataAddresses(HttpServletRequest request, int resourceId) {
        List<String> addresses = Lists.newArrayList();
        String literalUrl = "";
        try {
            literalUrl = new URL(request.getScheme(), request.getServerName(),
                    request.getServerPort(), request.getServletContext().getContextPath()).toString();
        } catch (MalformedURLException e) {
            logger.warn(e.getMessage());
            return new ArrayList<>();
        }
        addresses.add(literalUrl + DATAS_URL_PREFIX + resourceId);
        addresses.add(literalUrl + DATAS_URL_PREFIX + resourceId + "/content");
        addresses.add(literalUrl + DATAS_URL_PREFIX + resourceId + "/download");
        addresses.add(literalUrl + DATAS_URL_PREFIX + resourceId + "/datasets");
        addresses.add(literalUrl + MYCONTENT_DATAS_URL_PREFIX + resourceId);
        addresses.add(literalUrl + MYCONTENT_DATAS_URL_PREFIX + resourceId + "/download");
        addresses.add(literalUrl + MYCONTENT_DATAS_URL_PREFIX + resourceId + "/simpledata");
        addresses.add(literalUrl + MYCONTENT_DATAS_URL_PREFIX + resourceId + "/services");
        addresses.add(literalUrl + MYCONTENT_DATAS_URL_PREFIX + resourceId + "/digest");
        addresses.add(literalUrl + MYCONTENT_DATAS_URL_PREFIX + resourceId + "/sharesetting");
        return addresses;
    }

    /**
     * Splits the input into SERVICE and DATA maps keyed by resource id, keeping the later entry
     * when an id repeats and dropping other types. Each map is then compared with the stored
     * quotas of that type, and the service changes are returned ahead of the data changes.
     */
    private List<KeyResourceQuotaInfo> mergeQuotas(int keyId, List<KeyResourceQuotaInfo> changedInputQuotas) {

        // 取用户输入的值，对查询出的源Quota进行比较
        // 仅处理服务、数据的 quota
        List<KeyResourceQuotaInfo> inputQuotas = firstNonNull(changedInputQuotas, Collections.emptyList());

        Map<Integer, KeyResourceQuotaInfo> idToInputServiceQuotaMap = inputQuotas.stream()
                .filter(quota -> SERVICE.equals(quota.resourceType))
                .collect(Collectors.toMap(quota -> quota.resourceId, quota -> quota,
                        (quota1, quota2) -> quota2));

        Map<Integer, KeyResourceQuotaInfo> idToInputDataQuotaMap = inputQuotas.stream()
                .filter(quota -> DATA.equals(quota.resourceType))
                .collect(Collectors.toMap(quota -> quota.resourceId, quota -> quota,
                        (quota1, quota2) -> quota2));

        List<KeyResourceQuotaInfo> result = collectQuotasByType(keyId, idToInputServiceQuotaMap, SERVICE);
        result.addAll(collectQuotasByType(keyId, idToInputDataQuotaMap, DATA));

        return result;
    }

    /**
     * Loads every stored quota of one type for the key in a single page, because pageSize is
     * Integer.MAX_VALUE. It keeps only the input quotas whose resource is bound to the key and
     * whose values differ. The result follows HashMap order, not input order.
     */
    private List<KeyResourceQuotaInfo> collectQuotasByType(int keyId, Map<Integer, KeyResourceQuotaInfo> idToInputQuotaMap, KeyResourceTypeEnum resourceType) {
        // map 为 null 时使用空 map
        Map<Integer, KeyResourceQuotaInfo> quotaInfoMap = firstNonNull(idToInputQuotaMap, Collections.emptyMap());

        Map<Integer, KeyResourceQuotaInfo> inputQuotaMap = new HashMap<>();

        KeyResourceSearchParameter searchParameters = new KeyResourceSearchParameter();
        searchParameters.currentPage = 1;
        searchParameters.pageSize = Integer.MAX_VALUE;
        searchParameters.keycodeId = keyId;
        searchParameters.resourceType = resourceType;

        keyCountComponent.getKeyResourceQuotaInfos(searchParameters).content.forEach(quotaDB -> {
            if (quotaInfoMap.containsKey(quotaDB.resourceId)) {
                KeyResourceQuotaInfo quotaInput = quotaInfoMap.get(quotaDB.resourceId);
                if (isQuotaChanged(quotaDB, quotaInput)) {
                    inputQuotaMap.put(quotaDB.resourceId, quotaInput);
                }
            }
        });

        return new ArrayList<>(inputQuotaMap.values());
    }

    /**
     * 无限制变为限制 or 限制变为无限制 or 限制变为限制
     */
    private boolean isQuotaChanged(KeyResourceQuotaInfo quotaDB, KeyResourceQuotaInfo quotaInput) {
        return !((quotaDB.maxCount == null || quotaDB.maxCount.equals(-1)) && Integer.valueOf(-1).equals(quotaInput.maxCount))
                && (!Objects.equals(quotaInput.maxCount, quotaDB.maxCount)
                || !quotaInput.maxCountType.equals(quotaDB.maxCountType));
    }
}
