/*
 * Serves the REST endpoints for portal data items: listing the caller's own and shared items,
 * whole-file and chunked uploads, registering HDFS, HBase, database and structured items,
 * publishing and unpublishing services, editing attributes, thumbnails and share settings, and
 * reporting storage and publishing capabilities. Most endpoints first check access through
 * dataItemComponent.hasDataPermissionByUser, getDataItem or getDataItemByIdAndPermission. A
 * refused check is reported with the same "not exist or no permission" message as a missing item.
 * The real work is delegated to the do* methods of IportalDatasResourceBase and to the components
 * it holds. A chunked upload is sent to upload with a sequence parameter and finished through
 * upload/complete, while progress and pause address the same storage id. Publishing checks the
 * user's PUBLISHED_SERVICE quota before any service is created, and clients can then poll
 * publishstatus until the outcome is known.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.iportal.gpa.component.GPASharedDirComponent;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DataCapacityInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItem.DataCoordType;
import com.torrerio.iportal.web.commontypes.DataItem.DataItemType;
import com.torrerio.iportal.web.commontypes.DataItem.ServiceStatus;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataPublishInfo;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DatabaseInfo;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase.EntityType;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity.DataPermissionType;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.PublisherStatus;
import com.torrerio.iportal.web.commontypes.RegisterDataQueryParam;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataRegisterComponent;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper.Progress;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.KeyCountComponent;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.DataMaskingUtil;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.iportal.web.utils.filestorage.StorageGenerator;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.ValidateResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * JAX-RS resource for the data item endpoints, built on IportalDatasResourceBase, whose fields
 * (dataItemComponent, resourceComponent, settingManager, departmentComponent and others) it uses
 * throughout.
 */
@JaxrsResource
public class DatasContentResource extends IportalDatasResourceBase {

	/**
	 * Messages for HTTP errors come from this manager, while operation log messages use
	 * operationResourceManager.
	 */
	private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    /**
     * Writes the audit-style operation log lines that follow successful publishes, attribute
     * updates, share setting changes and thumbnail updates; each line is a localized message plus
     * the request postfix from UrlTool.getOpeLogPostfix.
     */
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(DatasContentResource.class, operationResourceManager);
    /**
     * Used only by storeDataItemWithStatus, which starts an asynchronous read of the new item's
     * metadata from its database.
     */
    @Autowired
    GPASharedDirComponent gpaSharedDirComponent;

	/**
	 * No-argument constructor for the framework; the collaborators are then filled in by injection
	 * instead of through the base-class constructor.
	 */
	public DatasContentResource() {
		
	}
	
	/**
	 * Package-private constructor that hands every collaborator straight to the base class, so the
	 * instance can be built without the injection container.
	 */
	DatasContentResource(DataItemComponent dataItemComponent, DataServicesResource dataServicesManagerResource, IportalResourceComponent resourceComponent, DataRegisterComponent dataRegisterComponent, RemoteIserverMessenger remoteIserverMessenger, 
	        ViewerMapComponent viewerMapComponent, InsightsWorkspaceComponent insightsWorkspaceComponent, WebMapComponent webMapComponent, KeyCountComponent keyCountComponent, ResourceQuotaComponent resourceQuotaComponent) {
		super(dataItemComponent, dataServicesManagerResource, resourceComponent, dataRegisterComponent, remoteIserverMessenger, viewerMapComponent, insightsWorkspaceComponent, webMapComponent, keyCountComponent, resourceQuotaComponent);
	}
	
	/**
	 * Lists only items owned by the caller; an anonymous caller gets an empty page instead of an
	 * error.
	 */
	@GET
	public Page<DataItem> getMyDatas(@Context HttpServletRequest request) {
		User user = getCurrentUser();
		if (user == null) {
			return new Page<DataItem>();
		}
		// The paging, sorting and filter values come from the query string, and then the owner
		// filter is forced to the caller's own name, so a userNames value in the request cannot
		// widen the result.
		DataItemSearchParameter searchParameter = UrlTool.buildDataItemSearchParameter(request);
		searchParameter.currentUser = user;
		searchParameter.userNames = new String[]{user.name};
		
		Page<DataItem> dataItems = dataItemComponent.getDataItemsByUser(searchParameter);
		// Runs before placeholder replacement so that the status and service details filled in for
		// each item are also covered by replaceDataInfoPlaceholder.
		updateStatusAndServices(request, dataItems);
		PlaceholderUtils placeholderUtils = new PlaceholderUtils();
		dataItems = placeholderUtils.replaceDataInfoPlaceholder(dataItems, request);
		// The directory services root URL is the base against which relative thumbnail paths are
		// resolved in the loop below.
		String hostName = placeholderUtils.getDirectoryServicesRootURL(request);
		
		if (CollectionUtils.isNotEmpty(dataItems.content)) {
			for (DataItem dataItem : dataItems.content) {
				dataItem.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceType.DATA, dataItem.thumbnail, hostName);
			}
		}
		return dataItems;
	}
	
    /**
     * Lists items that other users let the caller download; the caller's own items are dropped
     * from the page content afterwards.
     */
    @GET
    @Path("/shared")
    public Page<DataItem> getSharedServiceInfos(@Context HttpServletRequest request) {
    	DataItemSearchParameter searchParameter = UrlTool.buildDataItemSearchParameter(request);
        searchParameter.currentUser = getCurrentUser();
        // DOWNLOAD is the permission that counts as "shared" here, so items shared only for
        // searching are not listed.
        searchParameter.permissionType = DataPermissionType.DOWNLOAD.name();
        Page<DataItem> sharedDataItems = dataItemComponent.getDataItems(searchParameter);
        // An empty or missing page is returned as it came, which also skips the stream over a
        // content list that may be absent.
        if (sharedDataItems == null || sharedDataItems.total == 0) {
            return sharedDataItems;
        }
        // Only content is filtered; total keeps the count the component reported, so it may be
        // larger than the number of items in content.
        sharedDataItems.content = sharedDataItems.content.stream().filter(dataItem -> !StringUtils.equals(dataItem.userName, getCurrentUserName()))
                .collect(Collectors.toList());
        return sharedDataItems;
    }
    
	/**
	 * Requires DOWNLOAD permission through getDataItem before the stored file is streamed by
	 * doDownloadData.
	 */
	@Path("/{id}/download")
	public Object downloadData(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("id") Integer dataItemId) {
		User currentUser = getCurrentUser();
        DataItem dataItem = getDataItem(request, dataItemId, currentUser, DataPermissionType.DOWNLOAD, true);
		return doDownloadData(request, dataItem);
	}
	
	/**
	 * Only the creator may upload content: checkDataCreator runs before either the chunked or the
	 * whole-file path.
	 */
	@POST
	@Path("/{id}/upload")
	public PostResult uploadData(@Context HttpServletRequest request, @PathParam("id") Integer dataId) {
	    checkDataCreator(dataId);
        // 存在sequence参数时分块上传
        if (hasSequenceParameter(request)) {
            String storageId = dataItemComponent.getStorageIdByDataItemId(dataId.toString());
            // Chunked uploads are refused when the item's storage id equals this fixed value,
            // which marks storage that takes no sequence parameter; the client receives 400.
            if ("data_store_storage_temp_id".equals(storageId)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "sequence parameter is not supported in datastore storage.");
            }
            return super.uploadChunk(request, dataId);
        }
		// Without a sequence parameter the whole body is stored in one request by the base class.
		return super.doUploadData(request, dataId);
	}
	
	/**
	 * Lets the upload go ahead only when the caller is the item's creator. A missing login and a
	 * different creator both give 401 with the combined message, while an unknown id gives 404.
	 */
	private void checkDataCreator(Integer dataId) {
	    String currentUserNameValue = Optional.ofNullable(getCurrentUserName()).orElseThrow(
	            () -> new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,  portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION)));
        // A null creator name is taken to mean that the data id does not exist.
        String dataCreatorName = dataItemComponent.getDataCreatorName(dataId);
        if (dataCreatorName == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        if (!StringUtils.equals(currentUserNameValue, dataCreatorName)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,  portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
	}
	
	/**
	 * Only the presence of the key matters; a sequence parameter with an empty value still selects
	 * the chunked path.
	 */
	private boolean hasSequenceParameter(HttpServletRequest request) {
        return UrlTool.buildUrlParameter(request).containsKey("sequence");
	}
	
	/**
	 * Ends a chunked upload: the stored chunks are assembled by UploadDataContentResource, and
	 * onUploadComplete runs only when that step succeeds.
	 */
	@PUT
    @Path("/{id}/upload/complete")
	public MethodResult completeUploadChunk(@Context HttpServletRequest request, @PathParam("id") Integer id) {
	    User currentUser = getCurrentUser();
        // DELETE permission serves as the write check for upload, publish and edit endpoints in
        // this class; failing it gives 404 rather than 403.
        if (!dataItemComponent.hasDataPermissionByUser(id, currentUser, DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
	    
		DataItem dataItem = dataItemComponent.getDataItemByDataId(id);
		UploadDataContentResource uploader = new UploadDataContentResource(ServletContextUtil.getHttpServletFileStreamStorageHelper(request));
		// A new uploader is built for each request around the servlet context's shared file stream
		// storage helper, so chunk state lives in that helper, not in this object.
		MethodResult result = uploader.completeUploadChunk(request, dataItem);
		// On failure the uploader's result is returned as it is and onUploadComplete is skipped.
		if (result.isSucceed()) {
		    onUploadComplete(request, dataItem);
		}
		return result;
	}
	
    /**
     * Pauses an in-progress chunked upload, addressed by the item's storage id, under the same
     * DELETE permission rule as completion.
     */
    @PUT
    @Path("/{id}/upload/pause")
    public MethodResult pause(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        User currentUser = getCurrentUser();
        if (!dataItemComponent.hasDataPermissionByUser(id, currentUser, DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        DataItem dataItem = getDataItemById(request, id);
        UploadDataContentResource uploader = new UploadDataContentResource(ServletContextUtil.getHttpServletFileStreamStorageHelper(request));
        return uploader.pause(request, dataItem.storageId);
    }

	/**
	 * Capacity is looked up by the caller's user name, which may be null for an anonymous request.
	 */
	@GET
	@Path("/capacity")
	public DataCapacityInfo getUserDataCapacity() {
		return dataItemComponent.getUserDataCapacity(getCurrentUserName());
	}
	
	
	
	/**
	 * Creates a data item record. The name, tag and file-suffix checks run first, and then the
	 * item type chooses the path: HDFS and HBase items are registered, structured data is stored
	 * as CREATED, database types are stored as OK after their connection info is checked, and all
	 * other types go through doAddDataItem.
	 */
	@POST
	public PostResult addDataItem(@Context HttpServletRequest request, DataItem dataItem) {
		
		if(dataItem == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "data"));
		}
		
		// Name length and file name validity are checked before the type branches, so every
		// creation path enforces them.
		IportalResourceUtil.checkResourceNameLength(dataItem.fileName);
		if (UrlTool.isTagLengthOverrun(dataItem.tags)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN,"data"));
		}
		IportalResourceUtil.checkDataFileNameValid(dataItem.fileName);
		if (dataItem.tags != null) {
            // 去除“已选择”的系统标签
            dataItem.tags.remove("SYSTEM_TAG_PICKED");
        }
		// 校验上传文件名的后缀和所选数据类型是否匹配
		validateFileType(dataItem);
		
		// HDFS and HBase items are registered through dataRegisterComponent rather than stored,
		// and the id it assigns becomes childID.
		if (DataItemType.HDFS.equals(dataItem.type) || DataItemType.HBASE.equals(dataItem.type)) {
		    dataItem.userName = getCurrentUser().name;
		    dataRegisterComponent.registerDataItem(dataItem);
            PostResult postResult = new PostResult();
            postResult.childID = String.valueOf(dataItem.id);
            return postResult;
		}
		// Structured data starts in CREATED status instead of the OK status used for database
		// items.
		if(DataItemType.STRUCTUREDDATA.equals(dataItem.type)) {
			return storeDataItemWithStatus(dataItem, dataItem.type, StoredItemInfo.Status.CREATED);
		}
		// Database item types must carry databaseInfo in their metadata, or the request is
		// rejected with 400.
		if (dataItemComponent.isDBDataItemType(dataItem.type)) {
			DatabaseInfo databaseInfo = dataItem.dataMetaInfo.getDatabaseInfo();
			if (databaseInfo == null) {
				throw new HttpException(400, portalResourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
			}
			// The connection info is checked before anything is stored, so a failing check leaves
			// no record behind.
			checkRegisteredDBConnectionInfo(databaseInfo.connectionInfo);
			return storeDataItem(dataItem, dataItem.type);
		}
		// Remaining types, such as file uploads, use the base class's general creation path.
		return doAddDataItem(request, dataItem);
	}
	
	/**
	 * Shortcut for storing with OK status, used for database items.
	 */
	private PostResult storeDataItem(DataItem dataItem, DataItemType type) {
		return storeDataItemWithStatus(dataItem, type, StoredItemInfo.Status.OK);
	}
	
	/**
	 * Fills in the owner, status, default permissions and timestamps on the incoming object, saves
	 * it, and returns the id that addDataItem assigned as childID.
	 */
	private PostResult storeDataItemWithStatus(DataItem dataItem, DataItemType type, StoredItemInfo.Status status) {
		dataItem.userName = getCurrentUser().name;
		dataItem.status = status; 
		// Database-backed items can be published and so start UNPUBLISHED; the other types handled
		// here are marked as not involving services.
		dataItem.serviceStatus =  dataItemComponent.isDBDataItemType(type) ? ServiceStatus.UNPUBLISHED: ServiceStatus.DOES_NOT_INVOLVE;
		// The owner's default permission is merged into any authorize setting the client sent.
		dataItem.authorizeSetting = IportalPermissionUtils.addDataDefaultPermission(dataItem.authorizeSetting, dataItem.userName);
		dataItem.storageId = "storageId";
		dataItem.createTime = System.currentTimeMillis();
		dataItem.lastModfiedTime = System.currentTimeMillis();
		// dataItem.id is read only after this call, which the returned childID relies on.
		dataItemComponent.addDataItem(dataItem);
		// Runs after the save so that the asynchronous metadata read works with a stored item that
		// already has its id.
		gpaSharedDirComponent.asyncReadDataMetaInfoFromDB(dataItem);
		PostResult postResult = new PostResult();
		postResult.childID = String.valueOf(dataItem.id);
		return postResult;
	}
	
	/**
	 * Rejects an item whose file name does not end with a suffix listed for its type in
	 * DATA_TYPE_FILE_SUFFIX_MAP. Types without an entry accept any name, and a null item fails
	 * because the flag stays false.
	 */
	private static void validateFileType(DataItem dataItem) {
	    // An AtomicBoolean is used because the flag must be changed inside lambdas, which can
	    // capture only effectively final locals.
	    AtomicBoolean fileNameMatched = new AtomicBoolean(false);
        Optional.ofNullable(dataItem)
            .ifPresent(item -> {
                // The suffix list is looked up by item type; the match is endsWithIgnoreCase, so a
                // list holding ".zip" would accept "roads.ZIP".
                List<String> suffixes = DATA_TYPE_FILE_SUFFIX_MAP.get(item.type);
                if (suffixes != null) {
                    // Each suffix test is gated through ActionOnCondition on the current flag
                    // value, and the outcome is judged only after all suffixes have been visited.
                    suffixes.forEach(suffix -> 
                        ActionOnCondition.of(fileNameMatched.get())
                            .orElse(() -> fileNameMatched.set(StringUtils.endsWithIgnoreCase(item.fileName, suffix))));
                } else {
                    // No suffix rule exists for this type, so the name is accepted.
                    fileNameMatched.set(true);
                }
        });
        // A null item and a name matching none of the listed suffixes both end here with 400.
        if (!fileNameMatched.get()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.FILE_TYPE_NOT_MATCH));
        }
        
	}
	
	/**
     * 查看数据资源详情
     */
	@GET
    @Path("/{id}")
    public DataItem getDataItemWithAuthorizeSetting(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		// Reading details requires DOWNLOAD permission; the share setting is then added, because
		// it is not part of the item that getDataItem returns.
		DataItem dataItem = getDataItem(request, id, getCurrentUser(), DataPermissionType.DOWNLOAD, true);
        // The share setting is read fresh from the component by id and replaces any
        // authorizeSetting already on the loaded item.
        dataItem.authorizeSetting = dataItemComponent.getShareSetting(id);
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        String hostName = placeholderUtils.getDirectoryServicesRootURL(request);
        dataItem.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceType.DATA, dataItem.thumbnail, hostName);
        // 数据库工作空间敏感信息脱敏
        DataMaskingUtil.maskDbWorkspaceSensitiveInfo(dataItem);
        return dataItem;
    }
	
	/**
	 * Returns a preview of a registered dataset as a string produced by dataRegisterComponent,
	 * after a DOWNLOAD permission check.
	 */
	@GET
	@Path("/{id}/simpledata")
	public String getSimpleData(@Context HttpServletRequest request, @PathParam("id") Integer id, @QueryParam("datasetName") String datasetName) {
		//获取dataItem
		User currentUser = getCurrentUser();
        DataItem dataItem = getDataItem(request, id, currentUser, DataPermissionType.DOWNLOAD, true);
		RegisterDataQueryParam query = new RegisterDataQueryParam();
		query.setId(id);
		// The item's type name tells the register component which kind of source to query;
		// datasetName may be null when the query string lacks it.
		query.setType(dataItem.type.name());
		query.setDataSetName(datasetName);
		// The component returns Object, and this endpoint casts it to String, so any other result
		// type fails with ClassCastException.
		Object result = dataRegisterComponent.getSimpleDataInfo(query);
		return ((String) result);
	}
	
	/**
	 * Checks the CSV dataset layout of an HDFS item through doVerifyHDFSData, under the DELETE
	 * (write) permission rule.
	 */
	@PUT
	@Path("/{id}/verify")
	public MethodResult verifyHDFSData(@Context HttpServletRequest request, @PathParam("id") Integer id, CSVDatasetInfo datasetInfo) {
	    User currentUser = getCurrentUser();
        if (!dataItemComponent.hasDataPermissionByUser(id, currentUser, DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        
	    return doVerifyHDFSData(id, datasetInfo);
	}
	
	/**
	 * Reports chunked upload progress; reading it needs only DOWNLOAD permission, unlike pause and
	 * complete.
	 */
	@GET
    @Path("/{id}/progress")
    public Progress getProgresses(@Context HttpServletRequest request,
            @PathParam("id") Integer datatId) {
	    User currentUser = getCurrentUser();
        if (!dataItemComponent.hasDataPermissionByUser(datatId, currentUser, DataPermissionType.DOWNLOAD)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        // Progress is tracked per storage id in the shared file stream storage helper, so the data
        // id is first converted to its storage id.
        String storageId = dataItemComponent.getStorageIdByDataItemId(datatId.toString());
        return ServletContextUtil.getHttpServletFileStreamStorageHelper(request).getProgress(storageId);
    }
	
	/**
	 * Older publish toggle: isPublish true publishes and false unpublishes, and the quota is
	 * checked only when publishing.
	 */
	@Deprecated
	@PUT
    @Path("/{id}/publishstatus")
    public MethodResult updatePublishStatus(@Context HttpServletRequest request,
            @PathParam("id") Integer dataItemId, boolean isPublish) {
        User currentUser = getCurrentUser();
        if (!dataItemComponent.hasDataPermissionByUser(dataItemId, currentUser, DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        Map<String, String> urlParameter = UrlTool.buildUrlParameter(request);
        String[] serviceTypes = parseServiceType(urlParameter);
        // Each requested service type uses one quota unit, and an empty or missing list counts as
        // one; for example, two service types need two free PUBLISHED_SERVICE slots.
        int serviceNum = ArrayUtils.isEmpty(serviceTypes) ? 1 : serviceTypes.length;
        if (isPublish && !checkUserQuotaBeforeAddResource(currentUser.name, QuotaType.PUBLISHED_SERVICE, serviceNum)) {
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN,
                    portalResourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_QUOTA_USED_UP));
        }
        DataItem dataItem = getDataItemById(request, dataItemId);
        return doUpdatePublishStatus(request, dataItem, isPublish);

    }
	
	/**
	 * Reports which service types the item's data can be published as, for callers holding DELETE
	 * (write) permission.
	 */
	@GET
	@Path("/{id}/services/supportedtypes")
	public ValidateResult detectTypesCanBePublished(@Context HttpServletRequest request, @PathParam("id") Integer id) {
	    User currentUser = getCurrentUser();
        if (!dataItemComponent.hasDataPermissionByUser(id, currentUser, DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
		DataItem dataItem = getDataItemById(request, id);
		return doDetectTypesCanBePublished(dataItem);
	}
	
	/**
	 * Publishes services from the item's data: permission check, then a quota check sized by the
	 * serviceType count, then doPublishDataServices; the operation is logged only on success.
	 */
	@PUT
    @Path("/{id}/publish")
    public MethodResult publishDataServices(@Context HttpServletRequest request,
    		@PathParam("id") Integer dataItemId) {
        User currentUser = getCurrentUser();
        if (!dataItemComponent.hasDataPermissionByUser(dataItemId, currentUser, DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        Map<String, String> urlParameter = UrlTool.buildUrlParameter(request);
        String[] serviceTypes = parseServiceType(urlParameter);
        int serviceNum = ArrayUtils.isEmpty(serviceTypes) ? 1 : serviceTypes.length;
        // A used-up quota gives 403 before any service is created.
        if (!checkUserQuotaBeforeAddResource(currentUser.name, QuotaType.PUBLISHED_SERVICE, serviceNum)) {
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN,
                    portalResourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_QUOTA_USED_UP));
        }
        DataItem dataItem = getDataItemById(request, dataItemId);;
		MethodResult methodResult =  doPublishDataServices(request, dataItem);
		if (methodResult.isSucceed()) {
		    // The log message carries the new resource id from the publish result.
		    operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DATACONTENTRESOURCE_PUBLISHDATASERVICES, methodResult.getNewResourceID()) + UrlTool.getOpeLogPostfix(request));
		}
		return methodResult;
    }
	
    /**
     * Unpublishes the item's services through doUnPublishDataService; writing rights are needed.
     */
    @POST
    @Path("/{id}/unpublish")
    public MethodResult unPublishDataService(@Context HttpServletRequest request, @PathParam("id") Integer dataId) {
        User currentUser = getCurrentUser();
        if (!dataItemComponent.hasDataPermissionByUser(dataId, currentUser, DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        DataItem dataItem = getDataItemById(request, dataId);
        return doUnPublishDataService(request, dataItem);
    }
	
	/**
	 * Polls the state of a single data service until a result is known or the attempt limit runs
	 * out. The behaviour depends on the dataServiceId and forPublish query parameters.
	 */
	@GET
    @Path("/{id}/publishstatus")
    public MethodResult queryPublishStatus(@Context HttpServletRequest request,
            @PathParam("id") Integer id) {
	    User currentUser = getCurrentUser();
        if (!dataItemComponent.hasDataPermissionByUser(id, currentUser, DataPermissionType.DOWNLOAD)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        
        MethodResult methodResult = new MethodResult();
        // Without dataServiceId, a new MethodResult is returned at once and no polling happens.
        String dataServiceId = request.getParameter("dataServiceId");
        if (StringUtils.isBlank(dataServiceId)) {
            return methodResult;
        }
        // Any value other than a case-insensitive "true", including a missing parameter, means the
        // caller waits for removal instead of for a publish.
        Boolean forPublish = Boolean.valueOf(request.getParameter("forPublish"));
        // One poll per second: 600 attempts is about ten minutes for a publish, and 20 attempts is
        // about twenty seconds for a removal.
        int times = forPublish ? 600 : 20;
        for (int i = 0; i < times; i++) {
            DataServiceInfo dataServiceInfo = dataItemComponent
                    .getDataServiceInfoByServiceId(dataServiceId);
            // When waiting for removal, a service that can no longer be found counts as success.
            if (!forPublish && dataServiceInfo == null) {
                methodResult.setSucceed(true);
                return methodResult;
            }
            // When waiting for a publish, a service that has disappeared counts as failure.
            if (forPublish && dataServiceInfo == null) {
                methodResult.setSucceed(false);
                return methodResult;
            }
            // Only PUBLISHED and PUBLISH_FAILED end a publish wait; any other status keeps
            // polling. During a removal wait, a service that still exists also keeps polling.
            if (forPublish) {
                if (ServiceStatus.PUBLISHED == dataServiceInfo.serviceStatus) {
                    methodResult.setSucceed(true);
                    return methodResult;
                }
                if (ServiceStatus.PUBLISH_FAILED == dataServiceInfo.serviceStatus) {
                    methodResult.setSucceed(false);
                    return methodResult;
                }
            }
            // An interrupt restores the thread's interrupt flag and returns the result object at
            // once, without the check status.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return methodResult;
            }
        }
        // When all attempts run out, the result carries the service audit check status, so the
        // client can tell that the service waits for review.
        methodResult.setCustomResult(getServiceCheckResult());
        return methodResult;
	}
	
	/**
	 * Changes an item's coordinate type. The published services are modified first, and the stored
	 * coordinate type changes only when that succeeds.
	 */
	@PUT
    @Path("/{id}/modifycoordtype")
    public MethodResult editDataItem(@Context HttpServletRequest request,
            @PathParam("id") Integer dataId) {
        MethodResult methodResult = new MethodResult();
        String coordTypeStr = request.getParameter("coordType");
        if (StringUtils.isBlank(coordTypeStr)) {

            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "coordTypeStr"));
        }
        // The name must match a DataCoordType constant exactly; any other value makes Enum.valueOf
        // throw IllegalArgumentException.
        DataCoordType coordType = DataCoordType.valueOf(coordTypeStr);

        User curUser = getCurrentUser();

        // Loads the item and checks DELETE permission in one call.
        DataItem dataItem = getDataItemByIdAndPermission(request, dataId, curUser,
                DataPermissionType.DELETE);

        // Asking for the current coordinate type returns at once without setting succeed, so no
        // service is touched.
        if (coordType.equals(dataItem.coordType)) {
            return methodResult;
        }
        // If modifying the services fails, the stored coordinate type is left as it was, which
        // keeps the record and the services in step.
        boolean flag = getDataServicesResource().modifyDataService(dataItem,
                coordType);
        if (!flag) {
            return methodResult;
        }
        dataItemComponent.updateDataCoordType(dataId, coordType);
        methodResult.setSucceed(true);
        return methodResult;
    }
	
    /**
     * Returns per-service publishing status; SEARCH permission is enough to view it.
     */
    @GET
    @Path("/{id}/publisherprogerss")
    public List<PublisherStatus> getPublishProgresses(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        User currentUser = getCurrentUser();
        DataItem dataItem = getDataItemByIdAndPermission(request, id, currentUser,
                DataPermissionType.SEARCH);
        return getDataServicesResource().getDataServicesStatus(dataItem);

    }

	
	/**
	 * Updates an item's attributes from the request body. Tag length, name length and name
	 * uniqueness are checked, and the stored size is kept.
	 */
	@PUT
	@Path("/{id}")
	public MethodResult updateDataItem(@Context HttpServletRequest request, @PathParam("id") Integer dataId, DataItem dataItem) {
		
		if(dataItem == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "data"));
		}
		if (UrlTool.isTagLengthOverrun(dataItem.tags)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN,"data"));
		}
		// The stored item is read before validation, because both the rename check and the size
		// below need it.
		DataItem itemInDb = dataItemComponent.getDataItemByDataId(dataId);
		
		IportalResourceUtil.checkResourceNameLength(dataItem.fileName);
		String userName = getCurrentUserName(); 
		// The duplicate-name lookup runs only when the name changes, so saving an item with its
		// own name never conflicts with itself.
		if (!dataItem.fileName.equals(itemInDb.fileName) && dataItemComponent.selectSameFileNameByFullName(dataItem.fileName, dataItem.type, userName).size() > 0){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.DATA_FILE_NAME_REPEATED_AND_CHOOSE_ANOTHER_ONE));
		}
		// The size always comes from the stored item, so any size in the request body is ignored.
		dataItem.size = itemInDb.size;
		
		MethodResult methodResult = doUpdateDataItem(request, itemInDb, dataItem);
		if (methodResult.isSucceed()) {
		    operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DATARESOURCE_UPDATE_DATA_ATTR, dataId.toString()) + UrlTool.getOpeLogPostfix(request));
		}
		return methodResult;
	}
	
	/**
	 * Replaces the content of an existing item; checks and storage are left to doUpdateData in the
	 * base class.
	 */
	@POST
	@Path("/{id}/update")
	public PostResult updateData(@Context HttpServletRequest request, @PathParam("id") Integer dataId) {
		return doUpdateData(request, dataId);
	}
	
	/**
	 * Older summary of publishing state; SEARCH permission is enough.
	 */
	@Deprecated
    @GET
    @Path("/{id}/service")
    public DataPublishInfo getServiceInfo(@Context HttpServletRequest request,
            @PathParam("id") Integer id) {
        User user = getCurrentUser();
        DataItem dataItem = getDataItemByIdAndPermission(request, id, user,
                DataPermissionType.SEARCH);
        return buildPublishInfo(dataItem);
    }
	   
	/**
	 * Summarizes only the first service in the item's list, using its address and status; an item
	 * with no services is reported as UNPUBLISHED with no address.
	 */
	private DataPublishInfo buildPublishInfo(DataItem dataItem) {
        DataPublishInfo dataPublishInfo = new DataPublishInfo();
        List<DataServiceInfo> dataServiceInfos = dataItem.dataItemServices;
        
        if (CollectionUtils.isNotEmpty(dataServiceInfos)) {
            dataPublishInfo.address = dataServiceInfos.get(0).address;
            dataPublishInfo.serviceStatus = dataServiceInfos.get(0).serviceStatus;
        } else {
            dataPublishInfo.serviceStatus = ServiceStatus.UNPUBLISHED;
        }
        return dataPublishInfo;
	}
	
	/**
     * @apidoc
     * 获取数据发布的服务信息。
     *
     * @return {@linkplain DataServiceInfo}
     */
	@GET
    @Path("/{id}/services")
    public List<DataServiceInfo> getDataServicesInfo(
    		@Context HttpServletRequest request, @PathParam("id") Integer id) {
		// The getDataItem call enforces DOWNLOAD permission and its result is unused; the service
		// list is then fetched separately by id.
		User user = getCurrentUser();
        this.getDataItem(request, id, user, DataPermissionType.DOWNLOAD, true);
    	 return getDataServicesResource().getDataServicesInfo(request, id, user);
    }
	
	/**
	 * Publishes or republishes services described by the parameter array. Mixed batches are
	 * rejected, then permission and quota are checked, and a second final-permission check on the
	 * loaded item can refuse with 409.
	 */
	@POST
    @Path("/{id}/services")
    public MethodResult publishServices(@Context HttpServletRequest request, @PathParam("id") Integer dataId,
    		DataServiceParameter[] dataServiceParameters) {
		// Parameter shape is checked before any permission lookup, so a malformed request is
		// answered with 400 whatever the caller's rights.
		validateServiceParameters(dataServiceParameters);
        User user = getCurrentUser();
        if (!dataItemComponent.hasDataPermissionByUser(dataId, user, DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        // The quota is sized by the number of parameters; for example, three parameters need three
        // free PUBLISHED_SERVICE slots.
        int serviceNum = ArrayUtils.isEmpty(dataServiceParameters) ? 1 : dataServiceParameters.length;
        if (!checkUserQuotaBeforeAddResource(user.name, QuotaType.PUBLISHED_SERVICE, serviceNum)) {
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN,
                    portalResourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_QUOTA_USED_UP));
        }
		DataItem dataItem = getDataItemById(request, dataId);
		// Looks at the item's owner and check status as well as the user's rights, so a user with
		// DELETE permission can still be refused here with a conflict.
		if (!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceEntity.ResourceType.DATA, dataItem.id,
                dataItem.userName, dataItem.checkStatus, user, resourceComponent, DataPermissionType.DELETE.name())) {
            throw new HttpException(Status.CLIENT_ERROR_CONFLICT,
                    portalResourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
        }
        MethodResult methodResult = doPublishDataServices(request, dataItem, dataServiceParameters);
        if (methodResult.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(
                    IPortalResource.IPORTAL_DATACONTENTRESOURCE_PUBLISHDATASERVICES,
                    methodResult.getNewResourceID()) + UrlTool.getOpeLogPostfix(request));
		}
		return methodResult;
    }

	/**
	 * Requires a non-empty array in which either every parameter has a serviceID (republish) or
	 * none has one (new publish).
	 */
	private void validateServiceParameters(DataServiceParameter[] dataServiceParameters) {
	    if (ArrayUtils.isEmpty(dataServiceParameters)) {
	        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "dataServiceParameter"));
	    }
		// Counts parameters that name an existing service; for example, three parameters of which
		// one has a serviceID give count 1, which falls between 0 and 3 and is rejected.
		int count  = 0;
		for (DataServiceParameter dataServiceParameter : dataServiceParameters) {
			if (StringUtils.isNotEmpty(dataServiceParameter.serviceID)) {
				count ++;
			}
		}
		if (count > 0 && count < dataServiceParameters.length) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Cannot publish and republish services at the same time.");
		}
	}

	/**
	 * Updates the stored information of one published service; the body and the service id are
	 * both required before permission is checked.
	 */
	@PUT
    @Path("/{id}/services/{serviceid}")
    public MethodResult updateDataServicesInfo(@Context HttpServletRequest request,
            @PathParam("id") Integer id, @PathParam("serviceid")String serviceId, DataServiceInfo dataServiceInfo) {
	    if (dataServiceInfo == null || StringUtils.isBlank(serviceId)) {
	        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "dataServiceInfo"));
	    }
        User user = getCurrentUser();
        if (!dataItemComponent.hasDataPermissionByUser(id, user, DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
		return getDataServicesResource().updateDataServicesInfo(serviceId, dataServiceInfo);
	}
    
    /**
     * Unpublishes one service of the item by wrapping its id in a single-element array for
     * doUnPublishDataServices.
     */
    @DELETE
    @Path("/{id}/services/{serviceid}")
    public MethodResult unpublishService(@Context HttpServletRequest request, @PathParam("id") Integer dataId,
            @PathParam("serviceid") String serviceId) {
        if (StringUtils.isBlank(serviceId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceId"));
        }
        if (!dataItemComponent.hasDataPermissionByUser(dataId, getCurrentUser(), DataPermissionType.DELETE)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        DataItem dataItem = getDataItemById(request, dataId);
        return doUnPublishDataServices(request, dataItem, new String[]{serviceId});
    }
    
    /**
     * 获取数据摘要
     */
    @GET
    @Path("/{id}/digest")
    public String getDataDetailInfo(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        // The getDataItem call is only a DOWNLOAD permission check; the digest comes from the
        // stored item info looked up by storage id.
        getDataItem(request, id, getCurrentUser(), DataPermissionType.DOWNLOAD, true);
        String storageId = dataItemComponent.getStorageIdByDataItemId(id.toString());
        return getStoredItemInfo(request, storageId).digest;
    }
    
    /**
     * 删除数据
     */
    @DELETE
    @Path("/{id}")
    public MethodResult deleteDataItem(@Context HttpServletRequest request, @PathParam("id") Integer dataId) {
        // Single deletion goes through the same batch path with a one-element array.
        return doDeleteDataItems(request, new Integer[] { dataId });
    }

    /**
     * 批量删除
     */
    @POST
    @Path("/delete")
    public MethodResult deleteDataItems(@Context HttpServletRequest request, Integer[] dataIds) {
        // Permission checks for each id and the deletion itself are left to doDeleteDataItems.
        return doDeleteDataItems(request, dataIds);
    }
	
	/**
	 * Applies one share setting to several items at once. ids must be non-empty and entities
	 * non-null, and role names may be rewritten from the Referer header before resourceComponent
	 * stores the setting.
	 */
	@PUT
    @Path("/sharesetting")
    public MethodResult updateDatasSharesettings(
    		IportalDataAuthorizeSetting iportalDataAuthorizeSetting, @Context HttpServletRequest request) {
		
		if (iportalDataAuthorizeSetting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalDataAuthorizeSetting"));
		}
		if (CollectionUtils.isEmpty(iportalDataAuthorizeSetting.ids)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH,"IportalDataAuthorizeSetting.ids"));
		}
		if (iportalDataAuthorizeSetting.entities == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalDataAuthorizeSetting.entities"));
		}
		User currentUser = getCurrentUser();
		// Every entity is validated here whether or not a Referer header is present.
		List<IportalDataAuthorizeEntity> iportalDataAuthorizeEntities = buildEntitiesWithReferer(request, iportalDataAuthorizeSetting.entities);
		
		// Permission to change sharing is left to resourceComponent.updateShareSettings, which
		// receives the current user.
		boolean result = resourceComponent.updateShareSettings(
				ResourceEntity.ResourceType.DATA, iportalDataAuthorizeSetting.ids, iportalDataAuthorizeEntities, currentUser);
		
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(result);
		return methodResult;
    }
    
    /**
     * 校验授权实体；请求带有referer时，角色实体的名称替换为基于referer主机的角色名
     */
    private List<IportalDataAuthorizeEntity> buildEntitiesWithReferer(HttpServletRequest request,
            List<IportalDataAuthorizeEntity> entites) {

        // The Referer header decides whether role entities keep their names or are renamed after
        // the referring host.
        String referer = request.getHeader("Referer");

        // Without a Referer, entities are validated and returned unchanged.
        if (referer == null) {
            for (IportalDataAuthorizeEntity entity : entites) {
                validateAuthorizeEntity(entity);
            }
            return entites;
        } else {
            String legerRoleName = "REFERER_ROLE_"
                    + referer.substring(referer.indexOf("://") + 3).split("/")[0];
            // Lists.newArrayList copies only the list, so the renamed entities are the same
            // objects the caller passed in.
            List<IportalDataAuthorizeEntity> newEntites = Lists.newArrayList(entites);
            for (IportalDataAuthorizeEntity iportalDataAuthorizeEntity : newEntites) {
                validateAuthorizeEntity(iportalDataAuthorizeEntity);
                // 只有角色类型才需要更换名字
                if (EntityType.ROLE == iportalDataAuthorizeEntity.entityType) {
                    iportalDataAuthorizeEntity.entityName = legerRoleName;
                }
            }
            return newEntites;
        }

    }

    /**
     * Checks the fields each entity kind needs: entity type and permission type always, entityId
     * for IPORTALGROUP and DEPARTMENT, and a non-blank entityName for USER.
     */
    private void validateAuthorizeEntity(IportalDataAuthorizeEntity entity) {
		if (entity.getEntityType() == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalDataAuthorizeEntity.entityType"));
		}
		if (entity.getDataPermissionType() == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalDataAuthorizeEntity.dataPermissionType"));
		}
		// Entity kinds are compared by enum constant name, so other kinds such as ROLE need
		// nothing beyond the first two checks.
		if ("IPORTALGROUP".equals(entity.getEntityType().name()) || "DEPARTMENT".equals(entity.getEntityType().name())) {
			if (entity.entityId == null) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalDataAuthorizeEntity.entityId"));
			}
		}
		if ("USER".equals(entity.getEntityType().name())) {
			if (StringUtils.isBlank(entity.getEntityName())) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalDataAuthorizeEntity.entityName"));
			}
		}
	}
    
	
	/**
	 * Returns the share entities of one item after a DOWNLOAD permission check through
	 * getDataItem.
	 */
	@GET
    @Path("/{id}/sharesetting")
    public List<IportalDataAuthorizeEntity> getShareSetting(@Context HttpServletRequest request,
            @PathParam("id") Integer dataId) {
        this.getDataItem(request, dataId, getCurrentUser(), DataPermissionType.DOWNLOAD, true);
        return dataItemComponent.getShareSetting(dataId);
    }
    
    
    /**
     * Replaces the share entities of a single item. Unlike the batch endpoint, role names are
     * never rewritten from the Referer header.
     */
    @PUT
    @Path("/{id}/sharesetting")
    public MethodResult updateDataSharesettings(
            @Context HttpServletRequest request,
            @PathParam("id") Integer dataId,
            IportalDataAuthorizeEntity[] iportalDataAuthorizeEntity) {
    	
		if (iportalDataAuthorizeEntity == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalDataAuthorizeEntity"));
		}
		
		// One invalid entity rejects the whole request before anything is stored.
		for (int i = 0; i < iportalDataAuthorizeEntity.length; i++) {
			validateAuthorizeEntity(iportalDataAuthorizeEntity[i]);
		}
		// The single id is wrapped in a list because updateShareSettings works on batches.
		List<Integer> dataIds = new ArrayList<Integer>();
		dataIds.add(dataId);
		User currentUser = getCurrentUser();
		boolean result = resourceComponent.updateShareSettings(
				ResourceEntity.ResourceType.DATA, dataIds, Arrays.asList(iportalDataAuthorizeEntity), currentUser);
        MethodResult methodResult =  new MethodResult();
        if(result){
            // The log message lists the affected ids joined with commas; here there is only one.
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DATACONTENTRESOURCE_UPDATEDATASHARESETTINGS, StringUtils.join(dataIds, ",")) + UrlTool.getOpeLogPostfix(request));
        }
		methodResult.setSucceed(result);
		return methodResult;
	}
    
    /**
     * Stores a new thumbnail given as a base64 string and returns the resolved thumbnail address.
     * The item must exist and the caller must be able to update it.
     */
    @PUT
    @Path("{dataId}/thumbnail")
    public MethodResult updateThumbnail(@Context HttpServletRequest request,
            @PathParam("dataId") Integer dataId, String base64) {
        // The creator name is needed by the department-based admin rule in hasUpdatePermission.
        String dataCreatorName = dataItemComponent.getDataCreatorName(dataId);
        User currentUser = getCurrentUser();
        // A missing item and a lack of rights give the same 404 message, so the response does not
        // reveal which one it was.
        if (!resourceComponent.areResourcesExist(ResourceEntity.ResourceType.DATA,
                Arrays.asList(dataId)) ||
                !hasUpdatePermission(dataId, currentUser, dataCreatorName)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }

        MethodResult methodResult = new MethodResult();
        // The body is checked only after permission, so a caller without rights gets 404 even when
        // the body is empty.
        if (StringUtils.isEmpty(base64)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "base64"));
        }
        // The thumbnail is stored through resourceComponent under the DATA resource type.
        boolean result = resourceComponent.updateThumbnail(
                ResourceEntity.ResourceType.DATA,
                dataId, base64);
        methodResult.setSucceed(result);
        if(methodResult.isSucceed()){
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DESIGN_3D_RESOURCE_THUMBNAIL_PUT, dataId) + UrlTool.getOpeLogPostfix(request));
        }
        // 重新封装以便返回的thumbnail正确
        DataItem dataItem = dataItemComponent.getDataItemByDataId(dataId);
        // The item is read again after the update so the returned address reflects the new
        // thumbnail, with placeholders replaced.
        if (dataItem != null) {
            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            methodResult.setCustomResult(placeholderUtils.replaceResourcesPlaceholder(dataItem.thumbnail));
        }
        return methodResult;
    }
    
    /**
     * Allows the update for anyone with DELETE permission on the item. Otherwise the subject needs
     * the portal:admin:updateDeleteData permission, and when department management is on, the
     * owner must also be one of the users this user can manage.
     */
    private boolean hasUpdatePermission(Integer dataId, User user, String dataOwnerName) {
        if (dataItemComponent.hasDataPermissionByUser(dataId, user, DataPermissionType.DELETE)) {
            return true;
        }

        Subject subject = ThreadContext.getSubject();
        boolean managementEnable = false;
        // Every level of the settings chain is null-checked; a missing level leaves department
        // management off.
        if (settingManager != null && settingManager.getIportalSetting() != null
                && settingManager.getIportalSetting().departmentSetting != null) {
            managementEnable = settingManager.getIportalSetting().departmentSetting.enable;
        }
        // With department management off, the admin permission alone is enough.
        return subject.isPermitted("portal:admin:updateDeleteData")
                && (!managementEnable || IportalManagerUtil
                        .getCanManagedUserNames(departmentComponent, user.name)
                        .contains(dataOwnerName));
    }
	
    /**
     * Reports whether the configured data storage answers as valid; a new Storage is generated
     * from the current setting on every call.
     */
    @GET
    @Path("/datastorage/valid")
    public MethodResult validDataStorage() {
        DataStorageSetting storageSetting = StorageManager.getInstance().getStorage();
        Storage storage = StorageGenerator.getInstance().generate(storageSetting);
        MethodResult result = new MethodResult();
        result.setSucceed(storage.isValid());
        return result;
    }
	
	/**
     * 获取数据相关能力
     */
    @GET
    @Path("/capabilities")
    public Map<String, Object> getDatasCapabilities() {
        // Returns capability flags for clients; the storage flags are packed into one JSON string
        // value rather than a nested object.
        Map<String, Object> capabilities = new HashMap<>();
        // Publishing is offered only when an available hosted monitor node exists; hasHostedServer
        // repeats the same value.
        boolean publishService = MonitorNodesInfoUtils.getInstance()
                .getAvailableHostedMonitorNodeInfo() != null;
        capabilities.put("publishService", publishService);
        capabilities.put("hasHostedServer", publishService);
        // Each storage flag is true when StorageManager has an instance of that kind: binary,
        // relationship or tile.
        JSONObject json = new JSONObject();
        StorageManager manager = StorageManager.getInstance();
        json.put("hasBinary", manager.getStorageInstance() != null);
        json.put("hasRelationship", manager.getRSStorageInstance() != null);
        json.put("hasTile", manager.getTileStorageInstance() != null);
        // The JSON object is serialized with fastjson, so clients read dataStorageConfig as a
        // string and must parse it themselves.
        capabilities.put("dataStorageConfig", JSON.toJSONString(json));
        return capabilities;
    }

    /**
     * Builds the checkStatus value that publish polling adds when it runs out of attempts.
     */
    private Map<String, Object> getServiceCheckResult() {
        CheckStatus status = CheckStatus.SUCCESSFUL;
        // Published services count as UNCHECKED only when service auditing is enabled and the
        // current subject lacks the portal:admin:checkServices permission; in every other case
        // they are SUCCESSFUL.
        if (settingManager.getIportalSetting().serviceAuditSetting.allowServiceAudit
                && !ThreadContext.getSubject().isPermitted("portal:admin:checkServices")) {
            status = CheckStatus.UNCHECKED;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("checkStatus", status);
        return result;
    }

}
