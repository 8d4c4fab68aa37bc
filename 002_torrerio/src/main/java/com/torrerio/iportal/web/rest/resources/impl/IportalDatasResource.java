/*
 * Serves the REST endpoints for a collection of portal data items: search listing, content and
 * download by id, publish-status changes with a quota check, bulk deletion, admin capacity
 * updates, publish validation, relationship-store import checks and database table-name listing.
 * Most endpoints build a parameter object from the request and hand it to dataItemComponent or to
 * helpers inherited from the base class. Content and download first build a user whose roles
 * include one derived from the Referer domain, then look the item up with DOWNLOAD permission. The
 * dynamicDataStore field starts null, is filled from the servlet context on first publish
 * validation and is reused by later calls on the same instance.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.UncheckedTimeoutException;
import com.torrerio.iportal.web.commontypes.DataContentInfo;
import com.torrerio.iportal.web.commontypes.DataContentSearchParameter;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DynamicDataStoreType;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.PublishValidateParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.TableNameSearchParameter;
import com.torrerio.iportal.web.commontypes.UserDataCapacityParameter;
import com.torrerio.iportal.web.components.DynamicDataStore;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.components.impl.DataPublisherImpl;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalDatasResource extends IportalDatasResourceBase {
    /**
     * Supplies the localized messages written through operationLogger for successful publish,
     * unpublish and capacity changes.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(IPortalResource.class.getName());
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalDatasResource.class, operationResourceManager);
    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);

    /**
     * Spring replaces the field-initializer instance when it injects the bean; the locator at
     * /{id} hands this single object to every request.
     */
    @Autowired
    private IportalDataResource iportalDataResource = new IportalDataResource();
    /**
     * Null until checkRelationshipStore loads it; after that the stored value is kept for later
     * calls.
     */
    private DynamicDataStore dynamicDataStore;

    /**
     * Assigns the quota component field declared in the base class.
     */
    public void setResourceQuotaComponent(ResourceQuotaComponent resourceQuotaComponent) {
        this.resourceQuotaComponent = resourceQuotaComponent;
    }

    @GET
    public Page<DataItem> getDatas(@Context HttpServletRequest request) {
        DataItemSearchParameter parameter = UrlTool.buildDataItemSearchParameter(request);
        // BooleanUtils.isTrue treats null as false, so a request without isPublic is scoped to the
        // caller; a public search passes no user at all.
        if (BooleanUtils.isTrue(parameter.isPublic)) {
            parameter.currentUser = null;
        } else {
            parameter.currentUser = getCurrentUser();
        }
        Page<DataItem> page = dataItemComponent.getDataItems(parameter);
        // Service info is filled in only when services are requested and the permission type is
        // DOWNLOAD or DELETE, compared case-insensitively, so "delete" also matches.
        if (BooleanUtils.isTrue(parameter.hasServices)
                && ("DOWNLOAD".equalsIgnoreCase(parameter.permissionType) || "DELETE".equalsIgnoreCase(parameter.permissionType))) {
            updateDatasServiceInfos(request, page.content);
        }
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // The page returned by placeholder replacement is the one checked for null and returned.
        page = placeholderUtils.replaceDataInfoPlaceholder(page, request);
        if (page != null && CollectionUtils.isNotEmpty(page.content)) {
            // The directory-services root URL is computed once per page, not once per item, and
            // each thumbnail is resolved against it.
            String tileRootAddress = placeholderUtils.getDirectoryServicesRootURL(request);
            for (DataItem dataItem : page.content) {
                dataItem.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.DATA, dataItem.thumbnail, tileRootAddress);
            }
        }
        return page;
    }

    /**
     * Having no HTTP method annotation makes this a sub-resource locator: JAX-RS passes the rest
     * of the /{id} path to the returned resource.
     */
    @Path("/{id}")
    public IportalDataResource getData() {
        return iportalDataResource;
    }

    @GET
    @Path("/{id}/content")
    public DataContentInfo getDataContent(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam(value = "id") Integer id) {
        DataContentSearchParameter parameter = UrlTool.buildDataContentSearchParameter(request);
        // Referer validation is on, so a request carrying a Referer header gains an extra
        // referer-domain role for the permission check.
        DataItem dataItem = getDataItemByReferer(request, id, true);
        return dataItemComponent.getDataContent(request, response, dataItem, parameter);
    }

    /**
     * Without an HTTP method annotation this is also a sub-resource locator; whatever
     * doDownloadData returns handles the request.
     */
    @Path("/{id}/download")
    public Object downloadData(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("id") Integer id) {
        DataItem dataItem = getDataItemByReferer(request, id, true);
        return doDownloadData(request, dataItem);
    }

    /**
     * 若需要验证Referer的合法性，则userName置为GUEST（当前用户为空时），roles将自动增加REFERER_ROLE_${refererDomain}
     * 
     * @param request
     * @param id
     * @param validateReferer 是否需要验证Referer的权限
     * @return
     */
    private DataItem getDataItemByReferer(HttpServletRequest request, Integer id, boolean validateReferer) {
        // If validation is off or the header is absent, the current user is used unchanged and may
        // be null.
        User currentUser = getCurrentUser();
        String referer = request.getHeader("Referer");
        if (validateReferer && referer != null) {
            // Referer只验证域名部分，非域名部分的字符串需根据 ：“ / ”进行切割
            String refererDomain = referer.substring(referer.indexOf("://") + 3).split("/")[0];
            // For the example above the role becomes "REFERER_ROLE_a.example.com:8080".
            String refererDomainRole = "REFERER_ROLE_" + refererDomain;
            if (currentUser == null) {
                // An anonymous request is checked as a user named GUEST whose only role is the
                // referer role.
                currentUser = new User();
                currentUser.name = "GUEST";
            }
            if (currentUser.roles != null) {
                List roleList = Lists.newArrayList(currentUser.roles);
                roleList.add(refererDomainRole);
                // The list is one longer than the old array, so toArray allocates a new String[]
                // of that type; the user's roles field is replaced.
                currentUser.roles = (String[]) roleList.toArray(currentUser.roles);
            } else {
                currentUser.roles = new String[] {refererDomainRole};
            }
        }
        // Every lookup through this helper asks for DOWNLOAD permission.
        return getDataItem(request, id, currentUser, IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD, false);
    }

    @PUT
    @Path("/{id}/publishstatus")
    public MethodResult updatePublishStatus(@Context HttpServletRequest request, @PathParam(value = "id") Integer id, boolean status) {
        Map<String, String> parameterMap = UrlTool.buildUrlParameter(request);
        String[] serviceTypes = parseServiceType(parameterMap);
        // Each requested service type counts against the quota, e.g. two types count as 2; no
        // types still counts as 1.
        int serviceCount = ArrayUtils.isEmpty(serviceTypes) ? 1 : serviceTypes.length;
        boolean hasQuota = checkUserQuotaBeforeAddResource(getCurrentUserName(), QuotaType.PUBLISHED_SERVICE, serviceCount);
        // The quota is computed for both directions but only blocks publishing; unpublishing
        // proceeds even when the quota is used up.
        if (status && !hasQuota) {
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_QUOTA_USED_UP));
        }
        // Referer validation is off here, so only the caller's own roles decide access.
        DataItem dataItem = getDataItemByReferer(request, id, false);
        MethodResult result = doUpdatePublishStatus(request, dataItem, status);
        // Nothing is logged on failure; success logs a distinct message for unpublish and for
        // publish, each with the data id.
        if (result.isSucceed() && !status) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_CANCEL_PUBLISH_DATA_SERVICES_PUT, id.toString())
                    + UrlTool.getOpeLogPostfix(request));
        }
        if (result.isSucceed() && status) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_PUBLISH_DATA_SERVICES_PUT, id.toString())
                    + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    @POST
    @Path("/delete")
    public MethodResult deleteDataItems(@Context HttpServletRequest request, Integer[] dataIds) {
        return doDeleteDataItems(request, dataIds);
    }

    @PUT
    @Path("/capacity")
    public MethodResult updateUserDataCapacity(@Context HttpServletRequest request, UserDataCapacityParameter parameter) {
        // Both checks throw before any update, so a caller without the admin permission or without
        // rights over the listed users changes nothing.
        checkCapacityUpdatePermission();
        IportalResourceUtil.checkQuotaUpdatePermissionForUsers(parameter.userNames);
        MethodResult result = new MethodResult();
        boolean succeed = dataItemComponent.updateMaxDataCapacity(parameter);
        if (succeed) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_CAPACITY_PUT) + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(succeed);
        return result;
    }

    @POST
    @Path("/publishvalidation")
    public Map<String, Object> publishValidate(@Context HttpServletRequest request, PublishValidateParameter parameter) {
        // Rejected only when both are missing; a dataId of 0 or below counts as missing, so
        // dataId=0 with a dataType set passes.
        if ((parameter.dataId == null || parameter.dataId <= 0) && parameter.dataType == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "you should set dataId or dataType.");
        }
        if (ArrayUtils.isEmpty(parameter.publishServiceTypes)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "publishServiceTypes"));
        }
        // Permission is checked only for a positive dataId; a missing item and a denied one both
        // yield the same 400 message.
        if (parameter.dataId != null && parameter.dataId > 0 && !hasPermission(parameter.dataId, getCurrentUser(),
                IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD, "portal:admin:viewData")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTAL_DATA_PUBLISH_VALIDATE_NOTEXIST_OR_NOPERMISSION_DATAID));
        }
        // Called for its side effects: it loads the store if needed and raises
        // UncheckedTimeoutException when the lookup times out.
        checkRelationshipStore(request, parameter.dataId, parameter.dataType);
        return dataItemComponent.publishValidate(parameter);
    }

    @GET
    @Path("/importedtorelationship")
    public Boolean[] checkImportedToRSS(@Context HttpServletRequest request) {
        Map<String, String> parameterMap = UrlTool.buildUrlParameter(request);
        Integer[] ids = null;
        // ids are parsed only when the query string has parameters; absent or empty ids give a
        // 400.
        if (parameterMap != null && parameterMap.size() > 0) {
            ids = UrlTool.parseParamValue("ids", parameterMap, Integer[].class, null);
        }
        if (ids == null || ArrayUtils.isEmpty(ids)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "ids"));
        }
        return dataItemComponent.checkDataImportedToRSS(request, ids);
    }

    @POST
    @Path("/db/tablenames")
    public Page<String> getDBTableNames(TableNameSearchParameter parameter) {
        // Any table names sent by the client in connectionInfo are discarded and replaced with an
        // empty list before the call.
        parameter.connectionInfo.tableNames = new ArrayList<>();
        if (parameter.keywords != null) {
            // Every keyword is passed through checkTableName before the connection info is checked
            // and the names are queried.
            Arrays.stream(parameter.keywords).forEach(name -> {
                checkTableName(name);
            });
        }
        checkRegisteredDBConnectionInfo(parameter.connectionInfo);
        User user = getCurrentUser();
        return dataItemComponent.getDBTableNames(user.name, parameter);
    }

    private void checkCapacityUpdatePermission() {
        Subject currentUser = ThreadContext.getSubject();
        // Passes only when a Shiro subject is bound to the thread and has the capacity-update
        // permission; otherwise 401.
        if (currentUser != null && currentUser.isPermitted("portal:admin:updateUserDataCapacity")) {
            // 有指定权限，不作处理
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "has no permission to operate.");
        }
    }

    private void checkRelationshipStore(HttpServletRequest request, Integer dataId, DataItem.DataItemType dataType) {
        // The store is loaded from the request's servlet context only on the first call and kept
        // afterwards.
        if (dynamicDataStore == null) {
            parseDataItemFromRequest(request);
        }
        queryRelationshipStore(dataId, dataType);
    }

    private void parseDataItemFromRequest(HttpServletRequest request) {
        // The cast throws ClassCastException if the context's publisher is not a
        // DataPublisherImpl.
        DataPublisherImpl parse = (DataPublisherImpl) ServletContextUtil.getDataPublisher(request);
        dynamicDataStore = parse.getDynamicDataStore();
    }

    private String queryRelationshipStore(Integer dataId, DataItem.DataItemType dataType) {
        // A null dataId returns at once without touching the store, which covers validation by
        // dataType only.
        if (dataId == null) {
            return null;
        }
        String relationshipStore = null;
        try {
            // The call waits with a limit of 180; the relationship-store entry may be absent from
            // the map, giving null.
            Map<DynamicDataStoreType, String> storeMap = dynamicDataStore.find(dataId, dataType, 180);
            relationshipStore = storeMap.get(DynamicDataStoreType.RELATIONSHIP_STORE);
        } catch (InterruptedException e) {
            operationLogger.warn(e.getMessage(), e);
            // On interruption the warning is logged, the thread's interrupt flag is restored and
            // null is returned.
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            // A timeout is rethrown as Guava's unchecked exception so callers need not declare
            // TimeoutException.
            throw new UncheckedTimeoutException(e.getMessage(), e);
        }
        return relationshipStore;
    }
}
