/*
 * Serves REST operations on one data item chosen by the path id: details, attribute updates with
 * an audit status, dataset listing and field lookup, metadata refresh, workspace feature analysis,
 * and storage location. Dataset queries for HDFS and HBASE go through the data register component;
 * other types look up a relationship store id and read JSON from the relational storage URL. The
 * instance field dynamicDataStore starts null and is filled from the servlet context's data
 * publisher before any store-id lookup. Shared-directory imports are futures from
 * gpaSharedDirComponent, and every caller waits on them with get() before reading the import
 * record again.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.UncheckedTimeoutException;
import com.torrerio.iportal.gpa.component.GPASharedDirComponent;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DataInSharedDir;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemAttributes;
import com.torrerio.iportal.web.commontypes.DataStorageInfo;
import com.torrerio.iportal.web.commontypes.DatasetInfo;
import com.torrerio.iportal.web.commontypes.DynamicDataStoreType;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.RegisterDataQueryParam;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.commontypes.WorkspaceFeatureQueryParameter;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.DynamicDataStore;
import com.torrerio.iportal.web.components.impl.DataPublisherImpl;
import com.torrerio.iportal.web.components.impl.publish.WorkspaceDataFeatureAnalyzer;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.DataMaskingUtil;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.JwkUtil;
import com.torrerio.services.security.JwtUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalDataResource extends IportalDatasResourceBase {
    /**
     * Used both as the warning log text and as the HTTP 400 message when a shared-directory import
     * fails inside getStorageInfo.
     */
    public static final String ERROR_MSG = "Async data import to shared dir failed.";
    /**
     * Resolves localized messages for IPortalResource keys; every HttpException text in this class
     * that is not a literal comes from here.
     */
    private static final TypedResourceManager<IPortalResource> resourceManager;

    static {
        resourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);
    }

    /**
     * Backs operationLogger with messages from the IPortalResource bundle, so operation log
     * entries use the same keys as the error messages.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
            "com.torrerio.iportal.web.rest.resources.IPortalResource");
    /**
     * Records successful attribute updates and warnings from interrupted store lookups.
     */
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalDataResource.class,
            operationResourceManager);

    /**
     * Stays null until parseDataItemFromRequest assigns it; findRelationshipStoreId dereferences
     * it without a check, so each path into that method sets it first.
     */
    private DynamicDataStore dynamicDataStore;
    @Autowired
    CheckInfoComponent checkInfoComponent;
    @Autowired
    private GPASharedDirComponent gpaSharedDirComponent;

    /**
     * <p>
     * Summary:根据数据id查询数据详细信息
     * </p>
     *
     * @param request   请求相关信息
     * @param id        数据id
     * @return DataItem 返回数据详细信息
     */
    @GET
    public DataItem getData(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        // The SEARCH permission type is checked here, unlike the DOWNLOAD type used by the dataset
        // and storage endpoints.
        User user = getCurrentUser();
        DataItem data = getDataItem(request, id, user, IportalDataAuthorizeEntity.DataPermissionType.SEARCH, false);
        // The placeholder replacer works on a Page, so the single item is wrapped in a one-element
        // page and read back from index 0.
        Page page = new Page();
        page.content = Lists.newArrayList(data);
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        data = (DataItem) placeholderUtils.replaceDataInfoPlaceholder(page, request).content.get(0);
        String serviceRoot = placeholderUtils.getDirectoryServicesRootURL(request);
        // The stored thumbnail value is resolved against the directory services root URL taken
        // from this request.
        data.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceEntity.ResourceType.DATA, data.thumbnail,
                serviceRoot);
        // Masking runs last, after placeholders and thumbnail are resolved, so the returned object
        // never carries the unmasked workspace details.
        DataMaskingUtil.maskDbWorkspaceSensitiveInfo(data);
        return data;
    }

    /**
     * <p>
     * Summary: 跟据数据id更新数据详细
     * </p>
     */
    @PUT
    @Path("/attributes")
    public MethodResult updataDataItemAttributes(@Context HttpServletRequest request, @PathParam("id") Integer id,
            DataItemAttributes updateDataItem) {
        User user = getCurrentUser();
        // The checks run in a fixed order with different statuses: missing delete permission gives
        // 401, a denied final permission (which also weighs owner and check status) gives 409, a
        // null body or overlong tags give 400.
        DataItem originData = dataItemComponent.getDataItemByDataId(id);
        if (!hasDeletePermission(id, user)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceEntity.ResourceType.DATA, originData.id,
                originData.userName, originData.checkStatus, user, resourceComponent,
                IportalDataAuthorizeEntity.DataPermissionType.DELETE.name())) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT,
                    resourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        if (updateDataItem == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "data"));
        }
        if (UrlTool.isTagLengthOverrun(updateDataItem.tags)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "data"));
        }
        // The path id always overrides any id sent in the body, so the update can only hit the
        // item that was permission-checked.
        updateDataItem.id = id;

        IportalResourceUtil.checkResourceNameLength(updateDataItem.fileName);
        // The duplicate-name query runs only when the name changes. Renaming "a.csv" to "b.csv"
        // searches the caller's items of the original type for "b.csv", and any match is a 400;
        // keeping "a.csv" skips the query.
        boolean isRepetition = updateDataItem.fileName.equals(originData.fileName) ? false
                : dataItemComponent.selectSameFileNameByFullName(updateDataItem.fileName, originData.type, user.name)
                        .size() > 0;
        if (isRepetition) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.DATA_FILE_NAME_REPEATED_AND_CHOOSE_ANOTHER_ONE));
        }
        // A non-empty result means the thumbnail was copied to its settled place; only then is the
        // old one deleted and the field pointed at the new copy. An empty result leaves the
        // submitted value untouched.
        String settledThumb = IportalResourceUtil.copyThumbnailToSettledPlace(updateDataItem.thumbnail,
                updateDataItem.id, "data");
        if (StringUtils.isNotEmpty(settledThumb)) {
            IportalResourceUtil.deleteOldThumbnail(updateDataItem.thumbnail, updateDataItem.id, "data");
            updateDataItem.thumbnail = settledThumb;
        }
        // Audit status is decided from the name, description, tags, thumbnail and meta info as
        // they stand at this point, before tags are rewritten by dealWithPickedTags.
        applyAuditCheckStatus(updateDataItem, originData);
        updateDataItem.tags = dealWithPickedTags(TagType.DATA, id, updateDataItem.tags,
                "portal:admin:updateDeleteData");
        // Placeholder handling runs before the timestamp is set and the row is written, so the
        // stored form is the one produced from this request.
        new PlaceholderUtils().replaceDataItemWithPlaceholder(request, updateDataItem);
        updateDataItem.lastModfiedTime = System.currentTimeMillis();
        boolean updateResult = false;
        // A false return from the component leaves succeed false without an exception; the result
        // still reports the computed checkStatus.
        if (dataItemComponent.updateDataItemAttributes(updateDataItem, user, originData.type)) {
            operationLogger.info(
                    operationResourceManager.getMessage(IPortalResource.IPORTAL_DATARESOURCE_UPDATE_DATA_ATTR,
                            updateDataItem.id.toString()) + UrlTool.getOpeLogPostfix(request));
            updateResult = true;
        }
        MethodResult result = new MethodResult();
        result.setSucceed(updateResult);
        Map customResult = new HashMap();
        // Clients read checkStatus here to learn whether the edit went live (SUCCESSFUL) or awaits
        // review (LOCKED).
        customResult.put("checkStatus", updateDataItem.checkStatus);
        result.setCustomResult(customResult);
        return result;
    }

    /**
     * <p>
     * Summary: 处理数据审核状态
     * </p>
     *
     * @param updateDataItem
     * @param originData
     */
    private static void applyAuditCheckStatus(DataItemAttributes updateDataItem, DataItem originData) {
        // With auditing off every edit is SUCCESSFUL. With it on, the five editable fields are
        // copied into a DataItem and compared to the original; LOCKED results only when the type
        // needs checking and the rules reject the change, e.g. a changed description that fails
        // the rules.
        if (IportalResourceCheckUtil.getResourceAuditSetting(ResourceEntity.ResourceType.DATA).enableAudit) {
            DataItem dataEntity = new DataItem();
            dataEntity.fileName = updateDataItem.fileName;
            dataEntity.description = updateDataItem.description;
            dataEntity.tags = updateDataItem.tags;
            dataEntity.thumbnail = updateDataItem.thumbnail;
            dataEntity.dataMetaInfo = updateDataItem.dataMetaInfo;
            updateDataItem.checkStatus = IportalResourceCheckUtil.isResourceNeedCheck(ResourceEntity.ResourceType.DATA)
                    && !IportalResourceCheckUtil.passDataAttrCheckRules(dataEntity, originData)
                            ? CheckStatus.LOCKED
                            : CheckStatus.SUCCESSFUL;
        } else {
            updateDataItem.checkStatus = CheckStatus.SUCCESSFUL;
        }
    }

    /**
     * <p>
     * Summary: 返回相关数据源的数据集列表。
     * </p>
     *
     * @param request
     * @param id      数据id
     */
    @GET
    @Path("/datasets")
    public Object getDatasets(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        // HDFS and HBASE items are answered by the data register component; every other type needs
        // a relationship store id from the dynamic data store.
        User currentUser = getCurrentUser();
        DataItem dataItem = getDataItem(request, id, currentUser, IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD,
                false);
        if (DataItem.DataItemType.HDFS.equals(dataItem.type) || DataItem.DataItemType.HBASE.equals(dataItem.type)) {
            RegisterDataQueryParam param = new RegisterDataQueryParam();
            param.setId(id);
            param.setType(dataItem.type.name());
            return dataRegisterComponent.getDatasets(param);
        } else {

            // Lazy initialisation of the shared store field, needed before
            // getDatasetInfosFromRelationship calls findRelationshipStoreId.
            if (dynamicDataStore == null) {
                parseDataItemFromRequest(request);
            }
            return getDatasetInfosFromRelationship(id, dataItem.type);
        }
    }

    /**
     * <p>
     * Summary: 返回指定数据集的信息。
     * </p>
     */
    @GET
    @Path("/datasets/{name}")
    public DatasetInfo getDataset(@Context HttpServletRequest request, @PathParam("id") Integer id,
            @PathParam("name") String datasetName) {
        // Same split as getDatasets but compared by enum name. For other types the dataset must
        // first be found in the item's own dataset list, so a name belonging to another item
        // yields 404 rather than its fields.
        User currentUser = getCurrentUser();
        DataItem dataItem = getDataItem(request, id, currentUser, IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD,
                false);
        if (StringUtils.equals(dataItem.type.name(), "HBASE") || StringUtils.equals(dataItem.type.name(), "HDFS")) {
            RegisterDataQueryParam param = new RegisterDataQueryParam();
            param.setId(id);
            param.setDataSetName(datasetName);
            param.setType(dataItem.type.name());
            return dataRegisterComponent.getDataset(param);
        } else {
            if (!isDatasetOfData(request, id, dataItem.type, datasetName)) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                        resourceManager.getMessage(IPortalResource.DATASET_NOT_EXIST_OR_UNSURPORT_DATASET_QUERY));
            }
            // Despite its name, this call fetches the dataset's field list.
            return buildDeleteResult(datasetName);
        }
    }

    /**
     * Returns false when no relational storage is configured, when the store lookup raises an
     * HttpException (for example a blank store id), or when no DatasetInfo in the list has an
     * equal name. An UncheckedTimeoutException from the lookup is not caught and propagates.
     */
    private boolean isDatasetOfData(HttpServletRequest request, Integer id, DataItem.DataItemType type,
            String datasetName) {
        if (StorageManager.getInstance().getRSStorage() == null) {
            return false;
        }
        if (dynamicDataStore == null) {
            parseDataItemFromRequest(request);
        }
        Object datasets;
        try {
            datasets = getDatasetInfosFromRelationship(id, type);
        } catch (HttpException e) {
            return false;
        }
        return datasets instanceof List && ((List<?>) datasets).stream().anyMatch(
                d -> d instanceof DatasetInfo && StringUtils.equals(((DatasetInfo) d).name, datasetName));
    }

    /**
     * 从关系型存储中查询数据的数据集列表。
     *
     * @param dataId       数据id
     * @param dataItemType 数据类型
     */
    private Object getDatasetInfosFromRelationship(Integer dataId, DataItem.DataItemType dataItemType) {
        // A null id, a missing relationship entry or an interrupted lookup all yield a blank id
        // and therefore this 400.
        String storeId = findRelationshipStoreId(dataId, dataItemType);
        if (StringUtils.isBlank(storeId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.DATASETS_QUERY_UNSUPPORT_OR_IMPORTTO_RELATIONSHIP_FAIL));
        }
        // For store id "abc" the request goes to the relational storage URL followed by
        // "/datas/abc.json".
        String url = StorageManager.getInstance().getRSUrl() + "/datas/" + storeId + ".json";
        try {
            // Only the first entry of the "datasoruceInfos" array is read; its "datasetInfos"
            // array is re-serialized and parsed into DatasetInfo objects. JSON parsing errors are
            // not caught here, only IOException.
            return JSON.parseArray(
                    JSON.parseObject(UrlTool.getResourceByUrl(url, null)).getJSONArray("datasoruceInfos")
                            .getJSONObject(0).getJSONArray("datasetInfos").toJSONString(),
                    DatasetInfo.class);
        } catch (IOException e) {
            throw new HttpException(400, e.getMessage(), e);
        }
    }

    /**
     * 查询指定数据集的字段信息。
     *
     * @param datasetName 数据集名称
     */
    private DatasetInfo buildDeleteResult(String datasetName) {
        // Any failure (no relational storage, unreadable URL or unparsable JSON) becomes the same
        // 404, so callers cannot tell a missing dataset from an unavailable store.
        if (StorageManager.getInstance().getRSStorage() == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(IPortalResource.DATASET_NOT_EXIST_OR_UNSURPORT_DATASET_QUERY));
        }
        // For dataset "roads" this builds the storage URL plus
        // "/datasets/roads/fields.json?onlyReturnFieldName=false", asking for full field details
        // rather than names only.
        StringBuilder url = new StringBuilder(StorageManager.getInstance().getRSUrl()).append("/datasets/")
                .append(datasetName).append("/fields.json?onlyReturnFieldName=false");
        try {
            String content = UrlTool.getResourceByUrl(url.toString(), null);
            DatasetInfo datasetInfo = new DatasetInfo();
            datasetInfo.name = datasetName;
            datasetInfo.fieldInfo = JSON.parseArray(content, DatasetInfo.FieldInfo.class);
            return datasetInfo;
        } catch (IOException | JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(IPortalResource.DATASET_NOT_EXIST_OR_UNSURPORT_DATASET_QUERY));
        }
    }

    /**
     * <p>
     * Summary: 判断用户对数据是否有删除权限
     * </p>
     *
     * @param id   数据id
     * @param user 当前用户信息
     * @return boolean 有无权限
     */
    private boolean hasDeletePermission(Integer id, User user) {
        // Combines the DELETE data permission with the admin update/delete permission string
        // through the base class check.
        return hasPermission(id, user, IportalDataAuthorizeEntity.DataPermissionType.DELETE,
                "portal:admin:updateDeleteData");
    }

    private void parseDataItemFromRequest(HttpServletRequest request) {
        // The publisher from the servlet context is cast to DataPublisherImpl to reach its dynamic
        // data store.
        DataPublisherImpl dpi = (DataPublisherImpl) ServletContextUtil.getDataPublisher(request);
        dynamicDataStore = dpi.getDynamicDataStore();
    }

    private String findRelationshipStoreId(Integer dataId, DataItem.DataItemType dataItemType) {
        // A null id returns null, which getDatasetInfosFromRelationship turns into a 400.
        if (dataId == null) {
            return null;
        }
        String storeId = null;
        try {
            // The third argument 180 is passed through to find unchanged.
            Map storeIds = dynamicDataStore.find(dataId.intValue(), dataItemType, 180);
            storeId = (String) storeIds.get(DynamicDataStoreType.RELATIONSHIP_STORE);
        } catch (InterruptedException e) {
            // On interrupt the warning is logged and the thread's interrupt flag is restored;
            // storeId stays null, so the caller answers with the blank-id 400.
            operationLogger.warn(e.getMessage(), e);
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            // A timeout is rethrown unchecked so the callers need no checked exception in their
            // signatures.
            throw new UncheckedTimeoutException(e.getMessage(), e);
        }
        return storeId;
    }

    /**
     * 重新读取数据库数据的元信息，或将数据重新导入共享目录，以刷新数据元信息
     *
     * @param request
     * @param id
     * @return
     */
    @POST
    @Path("/datametainfo")
    public MethodResult refreshDatasourceMetaInfo(@Context HttpServletRequest request, @PathParam("id") Integer id)
            throws InterruptedException {
        // Requires DOWNLOAD permission. Each branch waits on its future, so the response is sent
        // only after the refresh ends; an ExecutionException turns into succeed false, while
        // InterruptedException leaves the method.
        DataItem item = getDataItemByIdAndPermission(request, id, getCurrentUser(),
                IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD);
        MethodResult result = new MethodResult();
        result.setSucceed(true);
        try {
            if (dataItemComponent.isDBDataItemType(item.type)) {
                gpaSharedDirComponent.asyncReadDataMetaInfoFromDB(item).get();
            } else {
                // No import record, or an import still running, leads straight to an import that
                // is awaited.
                DataInSharedDir dataInSharedDir = gpaSharedDirComponent.getDataInSharedDir(item.id);
                if (dataInSharedDir == null || gpaSharedDirComponent.isImportRunning(item.id)) {
                    gpaSharedDirComponent.asyncImportToSharedDirectory(item).get();
                } else {
                    // For a finished import the copied file is deleted under the iPortal path,
                    // then the record, so the next import starts from scratch.
                    if (StoredItemInfo.Status.OK.equals(dataInSharedDir.status)) {
                        SharedDirPathMapping sharedDirPathMapping = gpaSharedDirComponent.getSharedDirPathMapping();
                        // Trigger re-import
                        FileUtils.deleteQuietly(new File(sharedDirPathMapping.getiPortalPath() + dataInSharedDir.filePath));
                        gpaSharedDirComponent.deleteDataInSharedDir(item.id);
                        gpaSharedDirComponent.asyncImportToSharedDirectory(item).get();
                    } else {
                        // Records in any state other than OK, with no import running, are reported
                        // as a failed refresh and left unchanged.
                        result.setSucceed(false);
                    }
                }
            }
        } catch (ExecutionException e) {
            result.setSucceed(false);
        }
        return result;
    }

    @GET
    @Path("features")
    public List<Object> getDataFeatures(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        // A null username, or a caller who is neither the creator nor a manager of the item, gets
        // 404 rather than 403, so the item's existence is not revealed.
        String username = getCurrentUserName();
        if (username == null || !(StringUtils.equals(username, dataItemComponent.getDataCreatorName(id))
                || isDataManageable(id, username))) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        DataItem dataItem = dataItemComponent.getDataItemByDataId(id);
        // Only WORKSPACE and DB_WORKSPACE items can be analysed; other types get 400.
        if (!Arrays.asList(DataItem.DataItemType.WORKSPACE, DataItem.DataItemType.DB_WORKSPACE)
                .contains(dataItem.type)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "data type is not workspace");
        }

        // Query parameters are read from the request into a WorkspaceFeatureQueryParameter and
        // given to the analyser with the item and the data services resource.
        WorkspaceDataFeatureAnalyzer workspaceFeatureAnalyzer = new WorkspaceDataFeatureAnalyzer(dataItem,
                getDataServicesResource(),
                UrlTool.buildDataFeatureQueryParameter(request, WorkspaceFeatureQueryParameter.class));
        return workspaceFeatureAnalyzer.analyze();
    }

    private boolean isDataManageable(Integer dataId, String username) {
        // Requires the subject bound to the current thread to be present; the method calls it
        // without a null check.
        Subject subject = ThreadContext.getSubject();
        boolean isDepartmentEnabled = false;
        // Any null in the setting chain leaves department control off, so the admin permission
        // alone then decides.
        if (settingManager != null && settingManager.getIportalSetting() != null
                && settingManager.getIportalSetting().departmentSetting != null) {
            isDepartmentEnabled = settingManager.getIportalSetting().departmentSetting.enable;
        }
        // Both must hold: the admin data permission and, when departments are enabled, the creator
        // being among the users this caller can manage.
        return subject.isPermitted("portal:admin:data/") && (!isDepartmentEnabled
                || IportalManagerUtil.getCanManagedUserNames(departmentComponent, username)
                        .contains(dataItemComponent.getDataCreatorName(dataId)));
    }

    @GET
    @Path("/storageinfo")
    public DataStorageInfo getStorageInfo(@Context HttpServletRequest request, @PathParam("id") Integer dataId) {
        // Token validation runs before any item lookup, so callers without a valid token get 401
        // without touching the data.
        this.checkAccessTokenPermission(request);
        DataStorageInfo info = new DataStorageInfo();

        DataItem dataItemEntity = getDataItem(request, dataId, getCurrentUser(),
                IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD, true);
        info.type = dataItemEntity.type;

        // Database-backed and STRUCTUREDDATA items report connection info; all others report a
        // shared-directory path.
        if (dataItemComponent.isDBDataItemType(dataItemEntity.type)
                || DataItem.DataItemType.STRUCTUREDDATA.equals(dataItemEntity.type)) {
            try {
                info.connectionInfo = dataItemComponent.getDBConnectionInfo(dataItemEntity.id);
            } catch (UnsupportedOperationException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
            }
        } else {
            SharedDirPathMapping spm = gpaSharedDirComponent.getSharedDirPathMapping();
            // Both the iPortal and iServer paths must be non-blank, since the returned mapping
            // lets the caller translate between them.
            if (spm == null || StringUtils.isAnyBlank(spm.getiPortalPath(), spm.getiServerPath())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "ShareDirConfig is illegal.");
            }
            try {
                DataStorageInfo.FileStorageInfo fileStorage = new DataStorageInfo.FileStorageInfo();
                String dataPath = "";
                // Items still in CREATED status get a path built here. With iPortal path
                // "/share/", id 7 and "city.csv" (a CSV type), the directory "/share/7" is created
                // and "/share/7/city.csv" returned; a subdirectory type with "city.udbx" yields
                // the directory "/share/7/city".
                if (dataItemEntity.status == StoredItemInfo.Status.CREATED) {
                    boolean isFileDirectory = isFileStorageType(dataItemEntity.type);
                    StringBuilder sb = new StringBuilder(spm.getiPortalPath() + dataItemEntity.id);
                    if (isFileDirectory) {
                        sb.append(File.separator).append(FilenameUtils.getBaseName(dataItemEntity.fileName));
                    }
                    String path = sb.toString();
                    ensureDirectoryExists(path);
                    dataPath = isFileDirectory ? path
                            : path + File.separator + dataItemEntity.fileName;

                    // Separators are normalised to forward slashes so the path reads the same
                    // whenever it is built on Windows.
                    dataPath = FilenameUtils.separatorsToUnix(dataPath);
                } else {
                    // Other statuses use the import record, which may start and wait for an
                    // import.
                    dataPath = getDataInSharedDir(dataItemEntity, spm);
                }
                fileStorage.iPortalDataPath = dataPath;
                fileStorage.sharedDirConfig = spm;
                info.file = fileStorage;
            } catch (ExecutionException | InterruptedException e) {
                logger.warn(ERROR_MSG, e);
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ERROR_MSG);
            }

        }
        // The file branch always sets info.file, so in practice this 404 fires only when the
        // database branch returned no connection info.
        if (info.connectionInfo == null && info.file == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "Invalid data storage info.");
        }
        return info;
    }

    // 该类型的数据在共享目录中是否存放在以文件基名命名的子目录下
    private boolean isFileStorageType(DataItem.DataItemType type) {
        // Types listed here sit as a single file in the item's id folder; every other type,
        // including any enum constant added later, gets a subdirectory named after the file's base
        // name.
        switch (type) {
        case HDFS:
        case STRUCTUREDDATA:
        case EXCEL:
        case CSV:
        case IMAGESERVICE:
        case GEOJSON:
        case HBASE:
        case JSON:
        case IMAGE:
        case PHOTOS:
        case MYSQL:
        case POSTGIS:
        case POSTGRESQL:
            return false;
        default:
            return true;
        }
    }

    /**
     * mkdirs creates any missing parent folders as well.
     */
    private void ensureDirectoryExists(String path) {
        File shareFile = new File(path);
        if (!shareFile.exists()) {
            shareFile.mkdirs();
        }
    }

    protected String getDataInSharedDir(DataItem data, SharedDirPathMapping spm)
            throws ExecutionException, InterruptedException {
        // A missing record triggers an awaited import; an OK record whose file is gone from disk
        // has its record deleted and is imported again.
        DataInSharedDir dataInSharedDir = gpaSharedDirComponent.getDataInSharedDir(data.id);
        if (dataInSharedDir == null) {
            gpaSharedDirComponent.asyncImportToSharedDirectory(data).get();
        } else if (StoredItemInfo.Status.OK.equals(dataInSharedDir.status)
                && !new File(spm.getiPortalPath() + dataInSharedDir.filePath).exists()) {
            // Trigger re-import
            gpaSharedDirComponent.deleteDataInSharedDir(data.id);
            gpaSharedDirComponent.asyncImportToSharedDirectory(data).get();
        }
        // The record is read again after any import. Null means no record exists even then;
        // records in any other state return their stored path without waiting.
        dataInSharedDir = gpaSharedDirComponent.getDataInSharedDir(data.id);
        return dataInSharedDir != null ? spm.getiPortalPath() + dataInSharedDir.filePath : null;
    }

    /**
     * Allowed only when a subject is bound, it holds the "denied:webmanager" permission, and at
     * least one of its String principals passes checkJWT; otherwise 401 with an empty message.
     */
    protected void checkAccessTokenPermission(HttpServletRequest request) {
        Subject subject = ThreadContext.getSubject();
        if (subject == null || !subject.isPermitted("denied:webmanager")
                || !subject.getPrincipals().byType(String.class).stream()
                        .anyMatch(jwt -> this.checkJWT(jwt, request))) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, StringUtils.EMPTY);
        }
    }

    protected boolean checkJWT(String jwt, HttpServletRequest request) {
        // An unparsable token yields null and is rejected at once.
        JsonWebSignature jws = JwtUtil.getJsonWebSignature(jwt);
        if (jws == null) {
            return false;
        }
        JwkUtil jwkUtil = JwkUtil.getInstance();
        // The key id in the token header must match the current JWK id, so tokens signed with any
        // other key fail before decoding.
        if (!StringUtils.equals(jws.getHeader("kid"), jwkUtil.getJwkId())) {
            return false;
        }
        // Decoded with the current public key, the algorithm named in the token header, a fixed
        // issuer, the value 0 and the request.
        Optional jwtClaims = JwtUtil.decodeJwt(jwt, jwkUtil.getPublicKey(),
                jws.getHeader("alg"), "https://issuer.example", 0, request);
        // A token is accepted only if it decodes and carries a "resource_access" claim.
        return jwtClaims.isPresent() && ((JwtClaims) jwtClaims.get()).getClaimValue("resource_access") != null;
    }

}
