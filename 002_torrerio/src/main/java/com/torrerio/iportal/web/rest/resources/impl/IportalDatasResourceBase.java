/*
 * Shared base for the REST resources that manage portal data items. It creates data records, takes
 * whole-file or chunked uploads, replaces content, and deletes records together with their stored
 * content and published services. It also publishes and unpublishes data services. Most methods
 * load a DataItem through dataItemComponent, check the Shiro subject bound to the thread, and then
 * move the item through storage statuses such as CREATED, DOEST_NOT_COMPLETE, MODIFYING and OK.
 * Upload and update paths reserve quota before writing, store content through the servlet
 * file-storage helper, then record the MD5 and status and queue dynamic-store imports on a shared
 * background pool. Service details are read and changed through a lazily built
 * DataServicesResource, and failures are either rolled back or collected into a MethodResult.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.iportal.preparatorydata.commontypes.UpdateDataParameter;
import com.torrerio.iportal.preparatorydata.modify.impl.ModifyDataComponentImpl;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.structureddata.storage.StorageManager;
import com.torrerio.iportal.web.commontypes.DataCheckResult;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataMetaInfo;
import com.torrerio.iportal.web.commontypes.DataRegistrationInfo;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyProcessException;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.RegisterDBConnectionInfo;
import com.torrerio.iportal.web.commontypes.RegisterDBTypeEnum;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.DataRegisterComponent;
import com.torrerio.iportal.web.components.DataSharedDirComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.DynamicDataStore;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.components.KeyCountComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.RelationshipStoreAware;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.DataServiceTypeConfiguration;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.iportal.web.utils.filestorage.exception.FileUploadException;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.ValidateResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public abstract class IportalDatasResourceBase extends IportalJaxrsResourceBase {
  /**
   * Message bundle for the user-facing error texts passed to HttpException; locLogger below writes
   * warnings with it, and operationLogger records audit entries only after an operation succeeds.
   */
  private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<>(IPortalResource.class);
  protected static TypedResourceManager<PublisherResource> publisherResource = new TypedResourceManager<>(PublisherResource.class);
  private static final LocLogger locLogger = LogUtil.getLocLogger(IportalDatasResourceBase.class,
      portalResourceManager);
  private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
      "com.torrerio.iportal.web.rest.resources.IPortalResource");
  private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalDatasResourceBase.class, operationResourceManager);
  @Autowired
  protected DataItemComponent dataItemComponent;
  /**
   * Data types that can have services published. Types outside this set get serviceStatus
   * DOES_NOT_INVOLVE and skip the check-info lookup in updateStatus; it is read once per instance.
   */
  private Set<DataItem.DataItemType> supportedDataTypes = DataServiceTypeConfiguration.getSupportedDataTypes();
  /**
   * Accepted file suffixes per data type. doUploadData passes them to the upload as a comma-joined
   * request attribute, e.g. SMTILES gives ".smtiles,.zip"; a type with no entry, such as HDFS,
   * sets no attribute at all.
   */
  protected static final EnumMap<DataItem.DataItemType, List<String>> DATA_TYPE_FILE_SUFFIX_MAP = new EnumMap<>(DataItem.DataItemType.class);

  private static final String PDF_SUFFIX = ".pdf";
  private static final String ZIP_SUFFIX = ".zip";
  private static final String GEOJSON_SUFFIX = ".geojson";
  private static final String JSON_SUFFIX = ".json";
  private static final String SMTILES_SUFFIX = ".smtiles";
  private static final String SVTILES_SUFFIX = ".svtiles";
  private static final String MBTILES_SUFFIX = ".mbtiles";
  private static final String TPK_SUFFIX = ".tpk";
  private static final String XLS_SUFFIX = ".xls";
  private static final String XLSX_SUFFIX = ".xlsx";
  private static final String CSV_SUFFIX = ".csv";

  static {
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.WORKSPACE, Collections.singletonList(ZIP_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.UDB, Collections.singletonList(ZIP_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.SHP, Collections.singletonList(ZIP_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.GDB, Collections.singletonList(ZIP_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.GEOJSON, Arrays.asList(GEOJSON_SUFFIX, JSON_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.SMTILES, Arrays.asList(SMTILES_SUFFIX, ZIP_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.SVTILES, Arrays.asList(SVTILES_SUFFIX, ZIP_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.MBTILES, Arrays.asList(MBTILES_SUFFIX, ZIP_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.TPK, Arrays.asList(TPK_SUFFIX, ZIP_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.UGCV5, Collections.singletonList(ZIP_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.UGCV5_MVT, Collections.singletonList(ZIP_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.EXCEL, Arrays.asList(XLS_SUFFIX, XLSX_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.CSV, Collections.singletonList(CSV_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.JSON, Collections.singletonList(JSON_SUFFIX));
    DATA_TYPE_FILE_SUFFIX_MAP.put(DataItem.DataItemType.PDF, Collections.singletonList(PDF_SUFFIX));
  }

  /**
   * Filled either by the protected constructor or on first use by getDataServicesResource.
   */
  private DataServicesResource dataServicesResource;

  /**
   * Sends the GET and PUT calls to the monitor node's datastore endpoints in doVerifyHDFSData.
   */
  private RemoteIserverMessenger iserverMessenger;
  @Autowired
  protected DepartmentComponent departmentComponent;
  @Autowired
  protected IportalResourceComponent resourceComponent;
  @Autowired
  protected ServiceInfoComponent serviceInfoComponent;
  @Autowired
  DataRegisterComponent dataRegisterComponent;
  @Autowired
  ViewerMapComponent viewerMapComponent;

  @Autowired
  InsightsWorkspaceComponent insightsWorkspaceComponent;

  @Autowired
  MapDashboardComponent mapDashboardComponent;

  @Autowired
  WebMapComponent webMapComponent;

  @Autowired
  protected DataPublisher dataPublisher;

  @Autowired
  protected KeyCountComponent keyCountComponent;

  @Autowired
  IportalSecurityComponent iportalSecurityComponent;

  @Autowired
  ModifyDataComponentImpl modifyDataComponent;

  @Autowired
  IportalImageXResource iportalImageXResource;

  @Autowired
  DataSharedDirComponent dataSharedDirComponent;

  /**
   * Read only when the pool below is built, so changing it afterwards has no effect on the pool
   * size.
   */
  private int threadPoolSize = 10;

  /**
   * Background pool for dynamic-store imports. Its threads are daemons, so they never keep the JVM
   * alive, and queued imports are dropped if the JVM exits.
   */
  private ExecutorService executorService = Executors.newFixedThreadPool(
      threadPoolSize,
      runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
      });

  /**
   * doVerifyHDFSData builds node address + DATASTORES_PATH + datastore id, then appends this
   * suffix plus the node's manager token for both the JSON read and each dataset PUT.
   */
  private static final String TOKEN_JSON_SUFFIX = ".json?token=";
  private static final String DATASTORES_PATH = "/manager/datastores/";

  /**
   * Compared with the type enum's name() in doUpdateData to send structured data to the modify
   * component instead of the file path.
   */
  private static final String STRUCTURED_DATA_TYPE_NAME = "STRUCTUREDDATA";

  /**
   * The whole table name must be letters, digits or underscores: "roads_v2" passes, while
   * "roads-v2", "dbo.roads" or an empty name fails.
   */
  private static final String TABLE_NAME_PATTERN = "^[a-zA-Z0-9_]+$";

  /**
   * Container constructor; only the messenger is created here, and the other collaborators arrive
   * through field injection.
   */
  public IportalDatasResourceBase() {
    this.iserverMessenger = new RemoteIserverMessenger();
  }

  /**
   * Built on first use from the injected dataItemComponent, serviceInfoComponent and
   * dataPublisher, so it must not be called before injection; later calls reuse the same instance.
   */
  protected DataServicesResource getDataServicesResource() {
    if (null != dataServicesResource) {
      return dataServicesResource;
    }
    dataServicesResource = new DataServicesResource(dataItemComponent, serviceInfoComponent, dataPublisher);
    return dataServicesResource;
  }

  /**
   * Replaces the import pool; saveExecutorService shuts down whichever pool is current when the
   * bean is destroyed.
   */
  public void setExecutorService(ExecutorService executorService) {
    this.executorService = executorService;
  }

  /**
   * @param dataItem 数据
   * @param dataServicesResource 数据发布
   * @param resourceComponent 资源
   */
  protected IportalDatasResourceBase(DataItemComponent dataItem,
                                     DataServicesResource dataServicesResource,
                                     IportalResourceComponent resourceComponent,
                                     DataRegisterComponent datasRegisterComponent,
                                     RemoteIserverMessenger iserverMessenger,
                                     ViewerMapComponent viewerMapComponent,
                                     InsightsWorkspaceComponent insightsWorkspaceComponent,
                                     WebMapComponent webMapComponent,
                                     KeyCountComponent keyCountComponent,
                                     ResourceQuotaComponent resourceQuotaComponent) {
    // Takes collaborators directly instead of through field injection; resourceQuotaComponent is a
    // field of the superclass. Fields not listed here, such as departmentComponent or
    // dataPublisher, are not set by this constructor.
    this.dataItemComponent = dataItem;
    this.dataServicesResource = dataServicesResource;
    this.resourceComponent = resourceComponent;
    this.dataRegisterComponent = datasRegisterComponent;
    this.iserverMessenger = iserverMessenger;
    this.viewerMapComponent = viewerMapComponent;
    this.insightsWorkspaceComponent = insightsWorkspaceComponent;
    this.webMapComponent = webMapComponent;
    this.keyCountComponent = keyCountComponent;
    this.resourceQuotaComponent = resourceQuotaComponent;
  }

  protected Object doDownloadData(HttpServletRequest req, DataItem dataItem) {
    // Only status OK may be downloaded. Any other status, including MODIFYING during an upload, is
    // answered with 423 Locked.
    if (!isAvailableStatus(dataItem)) {
      throw new HttpException(Status.CLIENT_ERROR_LOCKED, portalResourceManager.getMessage(IPortalResource.RWLOCKEDSTREAMSTORAGEWRAPPER_PUT_LOCKED, dataItem.id));
    }
    return new DownloadDataContentResource(ServletContextUtil.getHttpServletFileStreamStorageHelper(req), dataItem, dataItemComponent, getCurrentUserName());
  }

  protected PostResult doUploadData(HttpServletRequest req, Integer id) {
    // A missing id gives 404, and an item already marked MODIFYING is refused, so a whole-file
    // upload is not started while another change is marked in progress.
    DataItem dataItem = dataItemComponent.getDataItemByDataId(id);
    if (dataItem == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "dataItem.id is not exist");
    } else if (dataItem.status == StoredItemInfo.Status.MODIFYING) {
      throw new HttpException(portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STATUS_ILLEGAL));
    }

    // The quota is checked with the request's Content-Length against an old size of 0, and that
    // length is added to the size counter before any bytes are read. A false result stops the
    // upload.
    boolean checkResult = updateDataSize(id, checkCapacityAndGetContentLength(req, 0));
    if (!checkResult) {
      throw new HttpException("update data " + id + " size failed");
    }
    // Marks the item busy. onUploadComplete later sets OK, while a failed upload deletes the
    // record instead.
    dataItemComponent.updateStatus(id, StoredItemInfo.Status.MODIFYING);
    //大文件上传时，设置更大的会话有效时间，单位毫秒，默认会话有效时间3分钟
      long oldTimeout = ThreadContext.getSubject().getSession().getTimeout() == -1000L ? 3 * 60 * 1000L
          : ThreadContext.getSubject().getSession().getTimeout();
      try{
          // The negative timeout keeps the session alive for the whole transfer, however long it
          // takes.
          ThreadContext.getSubject().getSession().setTimeout(-1000L);
          // The upload may give dataItem a new storageId. The previous one is kept so the change
          // can be detected and persisted.
          String lastStorageId = dataItem.storageId;
          List suffixes = DATA_TYPE_FILE_SUFFIX_MAP.get(
                  dataItem.type);
          if (CollectionUtils.isNotEmpty(suffixes)){
              req.setAttribute("dataItemSuffixes", suffixes.stream().collect(Collectors.joining(",")));
          }
          // Returns the total bytes stored, which replaces the size reserved from Content-Length.
          long totalSize = new UploadDataContentResource(ServletContextUtil.getHttpServletFileStreamStorageHelper(req)).upload(req, dataItem);
          dataItemComponent.setDataSize(id, totalSize);
          if(!StringUtils.equals(lastStorageId, dataItem.storageId)){
              dataItemComponent.updateStorageId(dataItem.id, dataItem.storageId);
          }
      } catch (HttpException e){
          // Only HttpException triggers this rollback. It removes the stored content and also
          // deletes the data record itself, then rethrows.
          rollBackUpload(req, id, dataItem.storageId);
          throw e;
      }finally {
          //恢复会话有效时间
          ThreadContext.getSubject().getSession().touch();
          ThreadContext.getSubject().getSession().setTimeout(oldTimeout);
      }
    // Runs after the try block, so a failure here does not trigger the upload rollback.
    onUploadComplete(req, dataItem);
    operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DATASRESOURCEBASE_POST_UPLOAD_DATA,
        id.toString())+ UrlTool.getOpeLogPostfix(req));
    // childID carries the data id, and customResult gives the client the item's checkStatus.
    PostResult result = new PostResult();
    result.childID = String.valueOf(id);
    Map<String, Object> customResult = new HashMap<>();
    customResult.put("checkStatus", dataItem.checkStatus);
    result.customResult = customResult;
    return result;
  }

  protected PostResult uploadChunk(HttpServletRequest req, Integer dataId) {
    DataItem dataItem = dataItemComponent.getDataItemByDataId(dataId);
    // Chunks are accepted only while the item is CREATED or DOEST_NOT_COMPLETE, so an item that is
    // OK or MODIFYING cannot receive more chunks.
    if (dataItem.status != StoredItemInfo.Status.CREATED && dataItem.status != StoredItemInfo.Status.DOEST_NOT_COMPLETE) {
      throw new HttpException(portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_STATUS_ILLEGAL));
    }
    // Reserves this chunk's Content-Length in the size counter before the chunk is stored.
    long requestLength = checkCapacityAndGetContentLength(req, 0);
    boolean checkResult = updateDataSize(dataId, requestLength);
    if (!checkResult) {
      throw new HttpException(portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_UPDATE_SIZE_FAIL));
    }
    String storageId = dataItem.storageId;
    PostResult result = null;
    try {
      req.setAttribute("dataItem", dataItem);
      result = new UploadDataContentResource(ServletContextUtil.getHttpServletFileStreamStorageHelper(req)).uploadChunk(req, storageId);
      // The returned childID is the storage id the chunk went into; it is used below to read back
      // the stored size.
      storageId = result.childID;
    } catch (HttpException e) {
      // On failure the reservation is released with a negative delta. Then the stored content and
      // the whole data record are removed, not just this chunk.
      boolean updateResult = updateDataSize(dataId, -requestLength);
      rollBackUpload(req, dataId, dataItem.storageId);
      locLogger.warn("data " + dataId + "chunk upload failed! return size success:" + updateResult);
      throw e;
    }
    StoredItemInfo info = getStoredItemInfo(req, storageId);
    // Corrects the reservation to what storage reports: adding info.size - requestLength makes
    // this call's net change info.size. For example, with 1000 bytes reserved and 1200 reported,
    // another 200 is added.
    boolean updateResult = updateDataSize(dataId, info.size - requestLength);
    if (!updateResult) {
      // If the correction fails, only this chunk is removed and the record stays.
      rollBackUploadChunk(req, storageId);
      throw new HttpException(portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATAUPLOAD_UPDATE_SIZE_FAIL));
    }
    // DOEST_NOT_COMPLETE allows further chunks and makes deletion remove the stored chunks.
    dataItemComponent.updateStatus(dataId, StoredItemInfo.Status.DOEST_NOT_COMPLETE);
    result.customResult = info;
    return result;
  }

  protected StoredItemInfo getStoredItemInfo(HttpServletRequest req, String storageId) {
    return ServletContextUtil.getHttpServletFileStreamStorageHelper(req).getStoredItemInfo(storageId);
  }

  protected void onUploadComplete(HttpServletRequest req, DataItem dateItem) {
    // Sets OK first, then records the MD5 and runs the service pre-check. Finally it starts the
    // imports; the dynamic-store import is queued on executorService, so the request does not wait
    // for it.
    dataItemComponent.updateStatus(dateItem.id, StoredItemInfo.Status.OK);
    updateFileMd5(req, dateItem);
    getDataServicesResource().preCheckDataServices(dateItem);
    // 在线版上传数据暂不进行入库
    if(!SupermapOnlineUtil.isSuperMapOL()){
        importToDynamicDataStore(req, dateItem);
    }
    // 上传数据到存储系统指定目录
    dataSharedDirComponent.asyncImportToSharedDirectory(dateItem);
  }

  private void importToDynamicDataStore(HttpServletRequest req, DataItem item) {
    // Does nothing when the publisher offers no dynamic store. A failed import is only logged as a
    // warning and never reaches the request.
    DynamicDataStore dataStore = getDynamicDataStore(req);
    if (null != dataStore) {
      executorService.submit(() -> {
        try {
          dataStore.importData(item);
        } catch (Exception e) {
          locLogger.warn(e.getMessage(), e);
        }
      });
    }
  }

  @PreDestroy
  public void saveExecutorService() {
    // Stops the pool from accepting new imports when the bean is destroyed; nothing waits for the
    // tasks already submitted.
    executorService.shutdown();
  }

  /**
   * 获取动态数据的存储对象。数据发布器不支持动态数据存储时返回null。
   */
  protected DynamicDataStore getDynamicDataStore(HttpServletRequest req) {
    // The publisher is looked up from the request's servlet context, not taken from the injected
    // dataPublisher field.
    DataPublisher dataPublisher = ServletContextUtil.getDataPublisher(req);
    if (!(dataPublisher instanceof RelationshipStoreAware)) {
      return null;
    }
    return ((RelationshipStoreAware) dataPublisher).getDynamicDataStore();
  }

  private long checkCapacityAndGetContentLength(HttpServletRequest req, long oldSize) {
    String userName = getCurrentUserName();
    // The servlet API reports -1 when the length is unknown. oldSize is the size being replaced: 0
    // for a new upload, or the old item size on update. A failed check is reported as 401.
    long newSize = req.getContentLength();
    boolean checkResult = dataItemComponent.isDataCapacityEnough(userName, newSize, oldSize);
    if (!checkResult) {
      throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
          portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED, "user"));
    }
    return newSize;
  }

  protected void rollBackUpload(HttpServletRequest req, Integer id, String storageId) {
    // A failure while removing the stored content is only logged. The finally block still deletes
    // the data record as the current user, so deletion is attempted either way.
    User user = getCurrentUser();
    locLogger.warn("Data upload failed!");
    try {
      String[] storageIds = {storageId};
      ServletContextUtil.getHttpServletFileStreamStorageHelper(req).remove(storageIds);
    } catch (Exception e) {
      locLogger.warn(e.getMessage(), e);
    } finally {
      List<Integer> ids = new ArrayList<>();
      ids.add(id);
      dataItemComponent.deleteDataItem(ids, user);
    }
  }

  protected void rollBackUploadChunk(HttpServletRequest req, String storageId) {
    locLogger.warn("data chunk upload failed! do rollback");
    try {
      // Removes only the chunk stored under storageId. Errors are logged and swallowed, so the
      // caller's own exception is the one reported.
      ServletContextUtil.getHttpServletFileStreamStorageHelper(req).removeChunk(storageId);
    } catch (Exception e) {
      locLogger.warn(e.getMessage(), e);
    }
  }

  /**
   * 更新数据使用的存储大小
   */
  protected boolean updateDataSize(Integer dataId, long requestLength) {
    // requestLength may be negative to release a reservation; callers treat a false return as
    // failure.
    return dataItemComponent.increamentDataSize(dataId, requestLength);
  }

  /**
   * 获取单条数据信息，同时更新数据服务信息和数据状态
   */
  protected DataItem getDataItemById(HttpServletRequest req, Integer dataId) {
    // A missing id is reported as 404 with the same text used for a permission failure. Service
    // info is refreshed before the storage status, so updateStatus sees the new services.
    DataItem dataItem = dataItemComponent.getDataItemByDataId(dataId);
    if (dataItem == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
          portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
    } else {
      updateDataServiceInfos(req, dataItem);
    }
    updateStatus(req, dataItem);
    return dataItem;
  }

  protected DataItem getDataItemByIdAndPermission(HttpServletRequest req, Integer dataId, User user, IportalDataAuthorizeEntity.DataPermissionType permissionType) {
    // A failed permission check also returns 404 with the not-exist-or-no-permission message, so a
    // caller cannot tell a hidden item from a missing one.
    if (!hasPermission(dataId, user, permissionType, "portal:admin:viewData")) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
          portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
    }

    return getDataItemById(req, dataId);
  }

  protected boolean hasPermission(Integer dataId, User user, IportalDataAuthorizeEntity.DataPermissionType permissionType, String portalAdminPermission) {
    //有权限
    if (dataItemComponent.hasDataPermissionByUser(dataId, user, permissionType)) {
      return true;
    }
    //具有管理权限，且启用部门时创建者是自己所管理的人
    Subject subject = ThreadContext.getSubject();
    // Department mode counts as on only when the setting manager, the portal setting and its
    // department setting all exist and enable is true; any missing piece counts as off.
    boolean enableDepartment = false;
    if (null != settingManager && null != settingManager.getIportalSetting()
        && null != settingManager.getIportalSetting().departmentSetting
    ) {
      enableDepartment = settingManager.getIportalSetting().departmentSetting.enable;
    }
    // The admin route needs the given permission string. With departments enabled, the data's
    // creator must also be among the users the current user can manage; otherwise the permission
    // alone is enough.
    return subject.isPermitted(portalAdminPermission)
        && (!enableDepartment || IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name).contains(dataItemComponent.getDataCreatorName(dataId)));
  }

  protected void checkIds(Integer[] ids) {
    // A null or empty array, or any null element, is rejected with 400 before any id is used.
    if (ArrayUtils.isEmpty(ids)) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
          portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "ids"));
    }

    for (Integer id : ids) {
      if (id == null) {
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
            portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "id"));
      }
    }
  }

  protected void updateStatusAndServices(HttpServletRequest req, Page<DataItem> page) {
    // An empty page returns at once. Services are fetched for the whole page in one batch call,
    // and then statuses are updated per item.
    if (CollectionUtils.isEmpty(page.content)) {
      return;
    }
    updateDataItemsServices(req, page.content);
    updateStatusForItems(req, page.content);
  }

  protected void updateDatasServiceInfos(HttpServletRequest req, List<DataItem> items) {
    if (CollectionUtils.isEmpty(items)) {
      return;
    }
    // Per-item variant: one service lookup per item, each made as that item's owner through
    // updateDataServiceInfos.
    for (DataItem dataItem : items) {
      updateDataServiceInfos(req, dataItem);
    }
  }

  private void updateDataItemsServices(HttpServletRequest req, List<DataItem> items) {
    // One batch lookup for all ids, made as the current user. An item with no entry, or an empty
    // list, keeps whatever dataItemServices it already had, but its serviceStatus is still
    // recomputed.
    Map<Integer, List<DataServiceInfo>> dataItemsServices = getDataServicesResource().getDatasServicesInfo(req, getDataIds(items), getCurrentUser());
    for (DataItem dataItem : items) {
      List<DataServiceInfo> serviceInfos = dataItemsServices.get(dataItem.id);
      if (CollectionUtils.isNotEmpty(serviceInfos)) {
        dataItem.dataItemServices = serviceInfos;
      }
      updateServiceStatus(dataItem);
    }
  }

  private void updateStatusForItems(HttpServletRequest req, List<DataItem> items) {
    for (DataItem dataItem : items) {
      updateStatus(req, dataItem);
    }
  }

  protected List<Integer> getDataIds(List<DataItem> items) {
    // Keeps the order of items, and duplicate ids stay duplicated.
    List<Integer> dataIds = Lists.newArrayList();
    for (DataItem dataItem : items) {
      dataIds.add(dataItem.id);
    }
    return dataIds;
  }

  protected void updateStatusAndServices(HttpServletRequest req, DataItem dataItem) {
    // For a single item the order is status first, then services: the reverse of the page variant.
    updateStatus(req, dataItem);
    updateDataServiceInfos(req, dataItem);
  }

  protected void updateStatus(HttpServletRequest req, DataItem dataItem) {
    List<DataItem.DataItemType> dataItemTypes = Arrays.asList(
        DataItem.DataItemType.HDFS,
        DataItem.DataItemType.HBASE,
        DataItem.DataItemType.STRUCTUREDDATA,
        DataItem.DataItemType.DB_WORKSPACE
    );
    // These four types are skipped entirely: no check result, no size fill and no status sync.
    if (dataItemTypes.contains(dataItem.type)) {
      return;
    }
    DataCheckResult result = new DataCheckResult();
    // Check info is looked up by MD5 and type. Unsupported types still get an empty
    // DataCheckResult rather than null.
    if (supportedDataTypes.contains(dataItem.type)) {
      result.dataCheckInfo = dataItemComponent.getDataItemCheckInfo(dataItem.MD5, dataItem.type);
      result.serviceCheckInfos = dataItemComponent.getDataItemServiceCheckInfosByDataItem(dataItem.MD5, dataItem.type);
    }
    dataItem.dataCheckResult = result;
    // Database-backed types stop once the check result is set, and storage is never consulted for
    // them.
    if (dataItemComponent.isDBDataItemType(dataItem.type)) return;
    StoredItemInfo info;
    info = getStoredItemInfo(req, dataItem.storageId);
    if (info == null) {
      return;
    }
    // A recorded size of 0 is filled from storage on the returned object only; it is not persisted
    // here.
    if (dataItem.size == 0) {
      dataItem.size = info.size;
    }
    // The storage status is adopted and saved only when it differs and the item is not CREATED or
    // MODIFYING, so this read never overwrites the in-progress states set by upload and update.
    if (dataItem.status == StoredItemInfo.Status.CREATED ||
        dataItem.status == StoredItemInfo.Status.MODIFYING ||
        dataItem.status == info.status) {
      return;
    }
    dataItem.status = info.status;
    dataItemComponent.updateStatus(dataItem.id, dataItem.status);
  }

  protected void updateDataServiceInfos(HttpServletRequest req, DataItem dataItem) {
    // Queries services as the data's owner by building a User that has only the owner's name, not
    // as the current user.
    User user = new User();
    user.name = dataItem.userName;
    dataItem.dataItemServices = getDataServicesResource().getDataServicesInfo(req, dataItem.id, user);
    updateServiceStatus(dataItem);
  }

  private void updateServiceStatus(DataItem dataItem) {
    // Items whose type cannot be published always read DOES_NOT_INVOLVE, whatever services are
    // attached.
    if (!supportedDataTypes.contains(dataItem.type)) {
      dataItem.serviceStatus = DataItem.ServiceStatus.DOES_NOT_INVOLVE;
    } else {
      dataItem.serviceStatus = doGetDataServiceStatus(dataItem.dataItemServices);
    }
  }

  public static DataItem.ServiceStatus doGetDataServiceStatus(List<DataServiceInfo> dataItemServices) {
    // An empty or null list means UNPUBLISHED. Otherwise the first service in list order that is
    // PUBLISHING or PUBLISH_FAILED decides, e.g. [PUBLISHED, PUBLISH_FAILED, PUBLISHING] gives
    // PUBLISH_FAILED. Only if neither state appears is the result PUBLISHED.
    if (CollectionUtils.isEmpty(dataItemServices)) {
      return DataItem.ServiceStatus.UNPUBLISHED;
    }
    for (DataServiceInfo serviceInfo : dataItemServices) {
      if (serviceInfo.serviceStatus.equals(DataItem.ServiceStatus.PUBLISHING)) {
        return DataItem.ServiceStatus.PUBLISHING;
      }
      if (serviceInfo.serviceStatus.equals(DataItem.ServiceStatus.PUBLISH_FAILED)) {
        return DataItem.ServiceStatus.PUBLISH_FAILED;
      }
    }
    return DataItem.ServiceStatus.PUBLISHED;
  }

  protected MethodResult doUpdateDataItem(HttpServletRequest req, DataItem item,
                                          DataItem updateItem) {
    User user = getCurrentUser();
    // Identity fields are copied from the stored item, so an update body cannot change the id,
    // storage, owner, service id or attached services.
    updateItem.id = item.id;
    updateItem.storageId = item.storageId;
    updateItem.userName = item.userName;
    updateItem.serviceId = item.serviceId;
    updateItem.dataItemServices = item.dataItemServices;
    // The service status is kept from the stored item unless the new type cannot be published.
    if (!supportedDataTypes.contains(updateItem.type)) {
      updateItem.serviceStatus = DataItem.ServiceStatus.DOES_NOT_INVOLVE;
    } else {
      updateItem.serviceStatus = item.serviceStatus;
    }
    // A missing or non-positive modification time is replaced by the current time in milliseconds.
    if (updateItem.lastModfiedTime == null || updateItem.lastModfiedTime <= 0) {
      updateItem.lastModfiedTime = System.currentTimeMillis();
    }

    // Adds the owner's default permission to whatever share setting the update carries.
    updateItem.authorizeSetting = IportalPermissionUtils.addDataDefaultPermission(updateItem.authorizeSetting, item.userName);
    // The thumbnail is copied to its fixed place for this data id. The old one is deleted, and the
    // field is repointed, only when that copy returns a non-empty path.
    String destPath = IportalResourceUtil.copyThumbnailToSettledPlace(updateItem.thumbnail, updateItem.id, "data");
    if (StringUtils.isNotEmpty(destPath)) {
      IportalResourceUtil.deleteOldThumbnail(updateItem.thumbnail, updateItem.id, "data");
      updateItem.thumbnail = destPath;
    }
    // Tags go through dealWithPickedTags, checked against the admin update/delete permission
    // string.
    updateItem.tags = dealWithPickedTags(TagType.DATA, updateItem.id, updateItem.tags,
        "portal:admin:updateDeleteData");

   new PlaceholderUtils().replaceDataItemWithPlaceholder(req,updateItem);

    // Saved as the current user. The returned flag becomes the MethodResult's success value, with
    // the stored item's id as the new resource id.
    boolean result = dataItemComponent.updateDataItem(updateItem, user);

    MethodResult methodResult = new MethodResult();
    methodResult.setSucceed(result);
    methodResult.setNewResourceID(String.valueOf(item.id));

    return methodResult;
  }

  protected String getServiceIDs(List<DataServiceInfo> infos) {
    // Null or empty input gives "". Otherwise each id is followed by a comma and the last comma is
    // cut off, e.g. s1 and s2 give "s1,s2,", which becomes "s1,s2".
    if (CollectionUtils.isEmpty(infos)) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    for (DataServiceInfo info : infos) {
      builder.append(info.serviceID);
      builder.append(",");
    }
    return builder.substring(0, builder.length() - 1);
  }

  private MethodResult buildDeleteResult(String msg) {
    MethodResult result = new MethodResult();
    // Success means no failure text was collected; the text itself is not put into the result.
    if (StringUtils.isEmpty(msg)) {
      result.setSucceed(true);
    } else {
      result.setSucceed(false);
    }
    return result;
  }

  protected PostResult doUpdateData(HttpServletRequest req, Integer id) {
    DataItem updateItem = parseDataItemFromRequest(req);
    User user = getCurrentUser();
    // The item must be readable with DOWNLOAD permission, and the user must also hold a final
    // DELETE permission on it; otherwise the answer is 409.
    DataItem oldItem = getDataItemByIdAndPermission(req, id, user, IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD);
    // 校验当前用户对数据的删除权限
    if(!IportalPermissionUtils.hasAnyExpectedFinalPermission(ResourceEntity.ResourceType.DATA, oldItem.id
            , oldItem.userName, oldItem.checkStatus, user, resourceComponent, IportalDataAuthorizeEntity.DataPermissionType.DELETE.name())){
      throw new HttpException(Status.CLIENT_ERROR_CONFLICT,
              portalResourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED));
    }
    // Name, type, tags and description always come from the stored item, so this path never
    // changes them.
    updateItem.fileName = oldItem.fileName;
    updateItem.type = oldItem.type;
    updateItem.tags = oldItem.tags;
    updateItem.description = oldItem.description;
    // Marked MODIFYING before any work, and set back to OK only after the inner update succeeds.
    dataItemComponent.updateStatus(id, StoredItemInfo.Status.MODIFYING);
    try {
      String lastStorageId = oldItem.storageId;
      PostResult postResult = doUpdateData(req, oldItem, updateItem);
      // Persists a new storage id when the content update produced one.
      if(!StringUtils.equals(lastStorageId, updateItem.storageId)){
          dataItemComponent.updateStorageId(id, updateItem.storageId);
      }
      dataItemComponent.updateStatus(id, StoredItemInfo.Status.OK);
      operationLogger.info(operationResourceManager.getMessage
          (IPortalResource.IPORTAL_DATA_RESOURCE_UPDATE_DATA_POST,id.toString())
          + UrlTool.getOpeLogPostfix(req));
      return postResult;
    } catch (HttpException e) {
      // If the record no longer exists, the original exception is rethrown at once. Otherwise the
      // old item is written back with its current share setting before rethrowing, which undoes
      // the metadata saved during the update.
      Optional.ofNullable(dataItemComponent.getDataItemByDataId(id)).orElseThrow(() -> e);
      oldItem.authorizeSetting = dataItemComponent.getShareSetting(id);
      dataItemComponent.updateDataItem(oldItem, user);
      throw e;
    } catch (Exception e) {
      // Any other exception also restores the old item and is logged, then reported as 400
      // carrying the cause's message.
      oldItem.authorizeSetting = dataItemComponent.getShareSetting(id);
      dataItemComponent.updateDataItem(oldItem, user);
      logger.error("It fails to update the data, {}", e.getMessage(), e);
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
          portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_UPDATEDATA_FAILED, e.getMessage()), e);
    }
  }

  protected PostResult doUpdateData(HttpServletRequest req,
                                    DataItem oldItem, DataItem item) throws IOException, InterruptedException,
      TimeoutException, FileUploadException, DataException {
    // Rejects the update if the item is MODIFYING or any service is PUBLISHING. It checks the
    // in-memory oldItem, which was loaded before the caller wrote MODIFYING, so the caller's own
    // marking does not trip it.
    checkDataNotOccupied(oldItem);
    Integer id = oldItem.id;
    // Quota is checked with the new Content-Length against the old size, and that length becomes
    // the item's new size.
    long requestLength = checkCapacityAndGetContentLength(req, oldItem.size);

    item.size = requestLength;
    item.authorizeSetting = dataItemComponent.getShareSetting(oldItem.id);
    item.dataMetaInfo = oldItem.dataMetaInfo;
    // Metadata is saved before the content is replaced; MODIFYING is written again afterwards so
    // the item stays marked busy while the content changes.
    doUpdateDataItem(req, oldItem, item);
    dataItemComponent.updateStatus(id, StoredItemInfo.Status.MODIFYING);
    // 结构化数据由数据修改组件更新
    if (item.type != null && Objects.equals(STRUCTURED_DATA_TYPE_NAME, item.type.name())) {
      // Structured data is matched by enum name. Its result comes straight from the modify
      // component, with no MD5, dynamic-store or remote-service update on this path.
      UpdateDataParameter updateDataParameter = this.buildUpdateDataParameter(item);
      return modifyDataComponent.update(updateDataParameter, req);
    } else {
      // Overwrites the content under the old storage id. The check info tied to the old MD5 is
      // removed when no data still uses it, and then the new MD5 is recorded.
      new UpdateDataContentResource(ServletContextUtil.getHttpServletFileStreamStorageHelper(req), oldItem.storageId, item).set(req);
      dataItemComponent.deleteDataCheckInfoWhenNoDataExisted(oldItem.MD5, oldItem.type);
      updateFileMd5(req, item);
      // 数据未发布服务时更新动态数据存储，否则同步更新已发布服务的数据
      if(getDynamicDataStore(req) != null && CollectionUtils.isEmpty(oldItem.dataItemServices) &&
              oldItem.serviceStatus != DataItem.ServiceStatus.PUBLISHING){
        // 企业版单独导入
        if (!SupermapOnlineUtil.isSuperMapOL()) {
          // The old store entry is dropped by data id before the updated item is stored.
          getDynamicDataStore(req).remove(oldItem.id);
          getDynamicDataStore(req).update(item);
        }
      } else {
        // Items that have services, have a publish in progress, or have no dynamic store get the
        // remote data of their published services updated instead.
        getDataServicesResource().updateRemoteData(item);
      }
      PostResult postResult = new PostResult();
      postResult.childID = String.valueOf(id);
      // 提供旧发布的服务的id
      postResult.customResult = getServiceIDs(oldItem.dataItemServices);
      return postResult;
    }
  }

  private UpdateDataParameter buildUpdateDataParameter(DataItem oldItem) {
    UpdateDataParameter parameter = new UpdateDataParameter();
    // The suffix black and white lists come from the global upload setting, and the maximum
    // capacity from the current user's quota; all of them go into the parameter with the user id.
    List<String> forbidSuffixList = IportalSettingManager.getInstance().getIportalSetting().uploadSetting.fileSuffixBlackList;
    List<String> allowSuffixList = IportalSettingManager.getInstance().getIportalSetting().uploadSetting.fileSuffixWhiteList;

    long maxCapacity = dataItemComponent.getUserDataCapacity(this.getCurrentUserName()).maxCapacity;

    parameter.setDataItem(oldItem);
    parameter.setUserId(this.getUserId());
    parameter.setMaxCapacity(maxCapacity);
    parameter.fileSuffixBlackList = forbidSuffixList;
    parameter.fileSuffixWhiteList = allowSuffixList;
    return parameter;
  }

  protected String getUserId() {
    // Looks the id up by the current principal name, which is null when no subject is bound.
    String userName = this.getCurrentUserName();
    return iportalSecurityComponent.getUserIdByName(userName);
  }

  @Override
  protected String getCurrentUserName() {
    // Returns the principal's string form, or null when there is no subject or principal on the
    // thread.
    String userName = null;
    Subject subject = ThreadContext.getSubject();
    if (subject != null && subject.getPrincipal() != null) {
      userName = subject.getPrincipal().toString();
    }
    return userName;
  }

  /**
   * 根据请求参数构造数据实体
   */
  private DataItem parseDataItemFromRequest(HttpServletRequest req) {
    DataItem dataItem = new DataItem();

    // The value must be an exact DataCoordType name: valueOf throws IllegalArgumentException for
    // anything else, before the caller's try block.
    String coordTypeArr = req.getParameter("coordType");
    if (StringUtils.isNotBlank(coordTypeArr)) {
      dataItem.coordType = DataItem.DataCoordType.valueOf(coordTypeArr);
    }

    String dataMetaInfoStr = req.getParameter("dataMetaInfo");
    if (StringUtils.isNotBlank(dataMetaInfoStr)) {
        // dataMetaInfo is sent as a JSON string parameter and parsed into DataMetaInfo.
        DataMetaInfo dataMetaInfo = JsonConverter.parseJson(dataMetaInfoStr, DataMetaInfo.class);
        dataItem.dataMetaInfo = dataMetaInfo;
    }

    return dataItem;
  }

  private void checkDataNotOccupied(DataItem oldItem) {
    if (StoredItemInfo.Status.MODIFYING == oldItem.status) {
      throw new HttpException("data is occupied, can not update");
    }
    for(DataServiceInfo info : oldItem.dataItemServices){
      if (DataItem.ServiceStatus.PUBLISHING == info.serviceStatus) {
        throw new HttpException("data is occupied, can not update");
      }
    }
  }

  private boolean hasDeletePermissionForAll(Integer[] ids, User user) {
    // A null or empty array gives false, which doDeleteDataItems answers with 404. Otherwise every
    // id needs DELETE permission, and the check stops at the first miss.
    if (ArrayUtils.isEmpty(ids)) {
      return false;
    }
    for (Integer id : ids) {
      if (!dataItemComponent.hasDataPermissionByUser(id, user, IportalDataAuthorizeEntity.DataPermissionType.DELETE)) {
        return false;
      }
    }
    return true;
  }

  public MethodResult doDeleteDataItems(HttpServletRequest req, Integer[] ids) {
    // All ids are checked before anything is deleted, so one forbidden id stops the whole batch.
    if (!hasDeletePermissionForAll(ids, getCurrentUser())) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
          portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
    }
    // Collects failure text for each item. Deletion continues past failures, and only this text
    // decides success at the end.
    StringBuilder builder = new StringBuilder();
    List<Integer> structureddataIds = new ArrayList<>();
    List<Integer> imageServiceIdList = new ArrayList<>();
    for (Integer dataId : ids) {
      DataItem dataItem = getDataItemById(req, dataId);
      // HDFS and HBASE data is only registered: it is unregistered and its record deleted, with no
      // stored content or services touched.
      if (DataItem.DataItemType.HDFS.equals(dataItem.type) || DataItem.DataItemType.HBASE.equals(dataItem.type)) {
        dataRegisterComponent.unRegisterData(dataItem.id);
        if (dataItemComponent.deleteDataItems(Arrays.asList(dataItem.id))){
          operationLogger.info(operationResourceManager.getMessage
              (IPortalResource.IPORTAL_DATA_RESOURCE_DELETE_DATA,dataItem.id.toString()) + UrlTool.getOpeLogPostfix(req));
        }
        continue;
      }

      // Structured data is deferred and deleted as one batch after the loop.
      if (DataItem.DataItemType.STRUCTUREDDATA.equals(dataItem.type)){
        structureddataIds.add(dataItem.id);
        continue;
      }

      // Image-service items delete their services first when they have any. The record is deleted
      // only if that succeeded or there were none, and no stored content is removed for them.
      if (DataItem.DataItemType.IMAGESERVICE.equals(dataItem.type)) {
        List<DataServiceInfo> dataItemServices = dataItem.dataItemServices;
        if (CollectionUtils.isNotEmpty(dataItemServices)
            && !getDataServicesResource().deleteDataService(dataItem, dataItemServices)) {
          builder.append("delete services: " + getServiceIDs(dataItemServices) + " failed;");
        } else {
          imageServiceIdList.add(dataItem.id);
          if (dataItemComponent.deleteDataItems(Arrays.asList(dataItem.id))) {
            operationLogger.info(operationResourceManager.getMessage
                (IPortalResource.IPORTAL_DATA_RESOURCE_DELETE_DATA, dataItem.id.toString()) + UrlTool.getOpeLogPostfix(req));
          } else {
            builder.append("delete data " + dataItem.fileName + " failed;");
          }
        }
      } else {
        List<DataServiceInfo> dataItemServices = dataItem.dataItemServices;
        // Other types lose their dynamic-store entry, content and record only when they have no
        // services or all of them were deleted; otherwise the failed service ids are recorded.
        if (CollectionUtils.isEmpty(dataItemServices) || getDataServicesResource().deleteDataService(dataItem, dataItemServices)) {
          removeFromDynamicDataStore(req, dataItem.id);
          if (!deleteDataItemAndContent(req, dataItem)) {
            builder.append("delete data " + dataItem.fileName + " failed;");
          } else {
            // deal with DBDataItemType
            if (dataItemComponent.isDBDataItemType(dataItem.type)) {
              dataItemComponent.deleteDBDataConnectionInfo(Arrays.asList(dataItem.id));
            }
            operationLogger.info(operationResourceManager
                .getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_DELETE_DATA,dataItem.id.toString())
                + UrlTool.getOpeLogPostfix(req)
            );
          }
        } else {
          builder.append("delete services: " + getServiceIDs(dataItemServices) + " failed;");
        }
      }
    }

    // Runs even when no structured data was collected.
    deleteStructureddataAndItems(req, structureddataIds);

    return buildDeleteResult(builder.toString());
  }

  private void deleteStructureddataAndItems(HttpServletRequest req, List<Integer> ids){
    // Tables and metadata go first. Because processDeleteStructureddata swallows its errors, the
    // records are still deleted when that step fails.
    processDeleteStructureddata(ids);

    if (dataItemComponent.deleteDataItems(ids)){
      operationLogger.info(operationResourceManager.getMessage(
              IPortalResource.IPORTAL_DATA_RESOURCE_DELETE_DATA,ids.toString()) + UrlTool.getOpeLogPostfix(req));
    }
  }

  public static void processDeleteStructureddata(List<Integer> ids){
    // Returns at once for null or empty input. For each id the mapped table is dropped when a name
    // exists, and then the metadata for all ids is deleted in one call.
    if (CollectionUtils.isEmpty(ids)){
      return;
    }
    List<String> dataIds = new ArrayList<>();
    for (Integer id : ids) {
      dataIds.add(id.toString());
    }

    String dataIdsJson = JsonConverter.toJson(dataIds);
    try {
      StructureddataComponent component = StorageManager.getInstance().getStructureddataComponent();
      for (String dataId : dataIds) {
        String tableName = component.getDataTableName(dataId);
        if (StringUtils.isNotEmpty(tableName)){
          component.dropTable(tableName);
        }
      }

      component.deleteDataMeta(dataIds);
    } catch (Exception e) {
      locLogger.info(String.format("Failed to delete structureddata %s. Exception is ", dataIdsJson) ,e);
    }
  }

  private void removeFromDynamicDataStore(HttpServletRequest req, int dataId) {
    // No-op when the publisher has no dynamic store.
    DynamicDataStore store = getDynamicDataStore(req);
    if (null != store) {
      store.remove(dataId);
    }
  }

  /**
   * 删除数据记录及存储中对应的内容
   */
  private boolean deleteDataItemAndContent(HttpServletRequest req, DataItem dataItem) {
    User user = getCurrentUser();
    try {
      List<Integer> ids = new ArrayList<>();
      ids.add(dataItem.id);
      // Items never uploaded (DOEST_NOT_EXIST or CREATED) have no content, so only the record is
      // deleted.
      if (StoredItemInfo.Status.DOEST_NOT_EXIST == dataItem.status
          || StoredItemInfo.Status.CREATED == dataItem.status) {
        return dataItemComponent.deleteDataItems(ids);
      }
      //未上传完的数据删除已上传的分块
      if (isAvailableStatus(dataItem) || user.isRole("ADMIN")) {
        // Usable items, and any item when the user has the ADMIN role, have their whole stored
        // content removed before the record.
        String[] storageIds = new String[]{dataItem.storageId};
        ServletContextUtil.getHttpServletFileStreamStorageHelper(req).remove(storageIds);
      } else if(StoredItemInfo.Status.DOEST_NOT_COMPLETE == dataItem.status) {
        ServletContextUtil.getHttpServletFileStreamStorageHelper(req).removeChunks(dataItem.storageId);
      } else {
        return false;
      }
      return dataItemComponent.deleteDataItems(ids);
    } catch (Exception e) {
      // Any exception is logged and turned into false, which the caller records as a failure.
      locLogger.warn(portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_DELETEDATA_FAILED), e);
      return false;
    }
  }

  /**
   * 判断当前数据是否可用
   */
  protected boolean isAvailableStatus(DataItem dataItem) {
    // Only status OK counts as usable; CREATED, MODIFYING and DOEST_NOT_COMPLETE all do not.
    if (dataItem.status == StoredItemInfo.Status.OK) {
      return true;
    }
    return false;
  }

  protected PostResult doAddDataItem(HttpServletRequest req, DataItem item) {
    // Instead of throwing, the method returns an empty PostResult with childID null when there is
    // no user, when Excel or CSV data declares coordType NONE, or when the name or type is
    // missing.
    PostResult result = new PostResult();

    User user = getCurrentUser();
    if (user == null) {
      return result;
    }

    if ((DataItem.DataItemType.EXCEL == item.type || DataItem.DataItemType.CSV == item.type)
        && DataItem.DataCoordType.NONE == item.coordType) {
      return result;
    }

    // 文件名和类型不能为空
    if(StringUtils.isBlank(item.fileName) || item.type == null){
      return result;
    }

    // A name that changes under URL decoding is refused, with the message placed in customResult
    // and childID left null.
    if(!isFileNameEncodingValid(item.fileName)) {
      result.customResult = portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATA_FILENAME_ENCODING_ILLEGAL);
      return result;
    }

    String id = null;
    try {
      // Image-service items use a fixed storage id instead of creating storage. Other types get a
      // fresh id from the storage helper, and a blank id aborts.
      id = DataItem.DataItemType.IMAGESERVICE.equals(item.type) ? "imagexStorageId" :
          ServletContextUtil.getHttpServletFileStreamStorageHelper(req).create();
      if (StringUtils.isBlank(id)) {
        locLogger.warn("upload data failed.");
        return result;
      }

      item.userName = user.name;
      item.storageId = id;
        //关系型数据直接置为可用状态
        ActionOnCondition.of(DataItem.DataItemType.DB_WORKSPACE.equals(item.type)).ifTrue(() -> item.status = StoredItemInfo.Status.OK);
      // A status supplied by the caller is kept; otherwise the record starts as CREATED and waits
      // for its upload.
      if (item.status == null) {
          item.status = StoredItemInfo.Status.CREATED;
      }
      if (!supportedDataTypes.contains(item.type)) {
        item.serviceStatus = DataItem.ServiceStatus.DOES_NOT_INVOLVE;
      } else {
        item.serviceStatus = DataItem.ServiceStatus.UNPUBLISHED;
      }

      // Creation time and modification time share one timestamp.
      Long currentTime = System.currentTimeMillis();
      item.lastModfiedTime = currentTime;
      item.authorizeSetting = IportalPermissionUtils.addDataDefaultPermission(item.authorizeSetting, user.name);
      item.createTime = currentTime;

      dataItemComponent.addDataItem(item);
      // item.id is read after addDataItem and returned as childID.
      result.childID = String.valueOf(item.id);
      Map<String, Object> customResult = new HashMap<>();
      customResult.put("checkStatus", item.checkStatus);
      result.customResult = customResult;
    } catch (IOException e) {
      // An IOException from creating storage is logged, and the result keeps childID null.
      locLogger.warn(e.getMessage(), e);
      result.childID = null;
    }

    return result;
  }

  protected MethodResult doVerifyHDFSData(Integer dataId, CSVDatasetInfo datasetInfo) {
    MethodResult methodResult;
    // Pushes the caller's CSV layout to every dataset of the registered datastore on its monitor
    // node. It then reads the datastore again to confirm all datasets became available, and marks
    // the item OK.
    if (datasetInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
          portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "datasetInfo"));
    }
    DataItem dataItem = dataItemComponent.getDataItemByDataId(dataId);
    if (dataItem == null) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
          portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
    }
    // The registration gives the monitor node id and the datastore id used to build the URLs
    // below.
    DataRegistrationInfo info = dataRegisterComponent.getDataRegistrationInfo(dataItem.id);

    MonitorNodesInfoUtils manager = MonitorNodesInfoUtils.getInstance();
    // An unknown monitor node is rejected with 400 before any remote call.
    MonitorNodeInfo monitorNodeInfo = manager.getMonitorNodeInfoById(info.getMonitorNodeId());
    if (monitorNodeInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
          portalResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_NO_HOSTED_SERVER_TO_REGISTER_DATA, dataItem.type));
    }

    String datastoreUrl = monitorNodeInfo.address + DATASTORES_PATH + info.getDatastoreId();
    String datastoreJsonUrl = datastoreUrl + TOKEN_JSON_SUFFIX +  monitorNodeInfo.managerToken;
    // The reply is JSON whose "datasets" field is parsed as a list of CSVDatasetInfo.
    String datasetsJsonStr = iserverMessenger.execute(datastoreJsonUrl, null, "GET").getResponseEntity();
    JSONObject datastoreJsonObject = JSON.parseObject(datasetsJsonStr);
    String datastoresJsonStr = datastoreJsonObject.getString("datasets");

    List<CSVDatasetInfo> datasetInfos = JSON.parseArray(datastoresJsonStr, CSVDatasetInfo.class);
    if (datasetInfos!= null){
      for (BigDataFileShareDatasetInfo datasetInfo1 : datasetInfos){
        if (datasetInfo1 instanceof CSVDatasetInfo){
          CSVDatasetInfo csvDatasetInfo = (CSVDatasetInfo) datasetInfo1;
          // Only the column indexes, separator, coordinate system and header flag are taken from
          // the request; other dataset fields are sent back as read. A non-200 reply to any PUT
          // aborts with 400.
          csvDatasetInfo.xIndex =  datasetInfo.xIndex;
          csvDatasetInfo.yIndex = datasetInfo.yIndex;
          csvDatasetInfo.separator = datasetInfo.separator ;
          csvDatasetInfo.prjCoordsys = datasetInfo.prjCoordsys;
          csvDatasetInfo.firstRowIsHead = datasetInfo.firstRowIsHead;
          putCsvDatasetInfo(iserverMessenger, datastoreUrl, csvDatasetInfo, monitorNodeInfo.managerToken);
        }
      }
    } else {
      // A missing datasets list is rejected before any availability check.
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
          portalResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_HDFS_DATASET_IS_NULL));
    }

    boolean isAvailable = false;

    // A second read checks whether the PUTs took effect.
    datasetsJsonStr = iserverMessenger.execute(datastoreJsonUrl, null, "GET").getResponseEntity();
    JSONObject jsonObject = JSON.parseObject(datasetsJsonStr);
    datastoresJsonStr = jsonObject.getString("datasets");
    datasetInfos = JSON.parseArray(datastoresJsonStr, CSVDatasetInfo.class);

    if (datasetInfos != null) {
      for (CSVDatasetInfo datasetInfo1 : datasetInfos) {
        // isAvailable holds the previous dataset's flag, and any unavailable dataset throws. The
        // first one yields the verify-failed message, a later one the formats-differ message:
        // [true, false] gives formats-differ, [false, …] verify-failed, and an empty list passes.
        if (isAvailable && !datasetInfo1.available) {
          throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
              portalResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_HDFS_FILES_FORMAT_ARE_DIFFERENT));
        }
        if (!isAvailable && !datasetInfo1.available) {
          throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
              portalResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_TO_VERIFY_HDFS));
        }
        isAvailable = datasetInfo1.available;
      }
      methodResult = new MethodResult();
      // Status OK is saved through updateDataItem as the current user, and that call's result is
      // the success flag.
      dataItem.status = StoredItemInfo.Status.OK;
      methodResult.setSucceed(dataItemComponent.updateDataItem(dataItem, getCurrentUser()));
    } else {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
          portalResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_TO_VERIFY_HDFS));
    }
    return methodResult;
  }

  private void putCsvDatasetInfo(RemoteIserverMessenger iserverMessenger,
                                 String datastoreUrl, CSVDatasetInfo datasetInfo, String token) {
    // The PUT goes to datastore URL + "/" + dataset name + TOKEN_JSON_SUFFIX + token, with the
    // dataset as body.
    int statusCode = iserverMessenger.execute(datastoreUrl + "/" + datasetInfo.name + TOKEN_JSON_SUFFIX + token,
        datasetInfo, "PUT").getStatusCode();
    if ( statusCode != 200) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
          portalResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_FAILED_TO_VERIFY_HDFS));
    }
  }

  private boolean isFileNameEncodingValid(String fileName) {
    // 进行URL解码，使用UTF-8字符集
    // 解决含有‘%’的字符解码失败问题
    String tempFileName = fileName;
    // True only when URL decoding leaves the name unchanged. A '%' not followed by two hex digits
    // is first escaped as %25 so URLDecoder does not throw. "100%.zip" decodes back to itself and
    // is valid; "a%20b.zip" and "a+b.zip" both decode to "a b.zip" and are refused.
    if (tempFileName.contains("%")) {
      tempFileName = tempFileName.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
    }
    try {
      String decodedFileName = URLDecoder.decode(tempFileName, "UTF-8");

      // 比较解码后的字符串与原始字符串，以确定编码是否在指定的字符集内
      if (decodedFileName.equals(fileName) ) {
        return true; // 编码在指定的字符集内
      } else {
        return false; // 编码不在指定的字符集内
      }
    } catch (UnsupportedEncodingException e) {
      locLogger.warn(portalResourceManager.getMessage(IPortalResource.DATAPUBLISHER_DATA_FILENAME_ENCODING_ILLEGAL), e);
      return false;
    }
  }

  protected MethodResult doUpdatePublishStatus(HttpServletRequest req, DataItem dataItem,
                                               boolean isPublish) {
    // The flag chooses between publishing and unpublishing; both read their service id from the
    // request.
    if (isPublish) {
      return doPublishDataServices(req, dataItem);
    } else {
      return doUnPublishDataService(req, dataItem);
    }
  }

  public MethodResult doPublishDataServices(HttpServletRequest req, DataItem item) {
    // A non-blank dataServiceId republishes that service; otherwise a new service is published
    // under dataServiceName. The audit log is written only on success, and for a new publish only
    // when a custom result came back.
    String serviceId = req.getParameter("dataServiceId");
    String dataServiceName = req.getParameter("dataServiceName");
    MethodResult result;
    if (StringUtils.isNotBlank(serviceId)) {
      result = getDataServicesResource().rePublishDataService(item, serviceId);
      if (result.isSucceed()) {
        operationLogger.info(operationResourceManager.getMessage
            (IPortalResource.IPORTAL_DATA_RESOURCE_PUBLISH_DATA_SERVICES_PUT,
            serviceId.toString()) + UrlTool.getOpeLogPostfix(req));
      }
    } else {
      result = getDataServicesResource().publishDataService(req, item, dataServiceName);
      if (result.isSucceed() && result.getCustomResult() != null) {
        operationLogger.info(operationResourceManager.getMessage
            (IPortalResource.IPORTAL_DATA_RESOURCE_PUBLISH_DATA_SERVICES_PUT,
            result.getCustomResult()) + UrlTool.getOpeLogPostfix(req));
      }
    }
    return result;
  }

  public MethodResult doPublishDataServices(HttpServletRequest request, DataItem dataItem,
                                            DataServiceParameter[] dataServiceParameters) {
    // The first parameter's serviceID decides between republish and a new publish, so the array
    // must hold at least one element.
    String serviceId = dataServiceParameters[0].serviceID;
    MethodResult result;
    if (StringUtils.isNotBlank(serviceId)) {
      result = getDataServicesResource().rePublishDataService(dataItem, dataServiceParameters);
      if (result.isSucceed()) {
        operationLogger.info(operationResourceManager.getMessage
          (IPortalResource.IPORTAL_DATA_RESOURCE_PUBLISH_DATA_SERVICES_PUT,
                serviceId.toString()) + UrlTool.getOpeLogPostfix(request));
      }
    } else {
      result = getDataServicesResource().publishDataService(dataItem, dataServiceParameters);
      if (result.isSucceed() && result.getCustomResult() != null) {
        operationLogger.info(operationResourceManager.getMessage
            (IPortalResource.IPORTAL_DATA_RESOURCE_PUBLISH_DATA_SERVICES_PUT,
                result.getCustomResult()) + UrlTool.getOpeLogPostfix(request));
      }
    }
    return result;
  }

  public MethodResult doUnPublishDataService(HttpServletRequest req, DataItem dataItem) {
    // A blank dataServiceId is passed on and logged as cancelling all services of the item; a
    // given id is logged by that id. Either log line needs success.
    String serviceId = req.getParameter("dataServiceId");
    MethodResult result = getDataServicesResource().unPublishDataService(dataItem, serviceId);
    if (result.isSucceed() && StringUtils.isBlank(serviceId)) {
      operationLogger.info(operationResourceManager
          .getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_CANCEL_ALL_PUBLISH_DATA_SERVICES_PUT,
              dataItem.id.toString()) + UrlTool.getOpeLogPostfix(req));
    }
    if (result.isSucceed() && StringUtils.isNotBlank(serviceId)) {
      operationLogger.info(operationResourceManager.getMessage
          (IPortalResource.IPORTAL_DATA_RESOURCE_CANCEL_PUBLISH_DATA_SERVICES_PUT_BY_DATASERVICEID
              ,serviceId) + UrlTool.getOpeLogPostfix(req));
    }
    return result;
  }

  /**
   * 取消发布多个数据服务
   * @param req servletRequest
   * @param dataItem 数据
   * @param serviceIds 服务id
   * @return MethodResult
   */
  public MethodResult doUnPublishDataServices(HttpServletRequest req, DataItem dataItem,
                                              String[] serviceIds) {
    // An empty array is passed on and logged as cancelling all services; otherwise the id list is
    // logged.
    List<String> serviceIdList = Lists.newArrayList(serviceIds);
    MethodResult result = getDataServicesResource().unPublishDataServices(dataItem, serviceIdList);
    if (result.isSucceed() && CollectionUtils.isEmpty(serviceIdList)) {
      operationLogger.info(operationResourceManager
          .getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_CANCEL_ALL_PUBLISH_DATA_SERVICES_PUT,
              dataItem.id.toString()) + UrlTool.getOpeLogPostfix(req));
    }
    if (result.isSucceed() && CollectionUtils.isNotEmpty(serviceIdList)) {
      operationLogger.info(operationResourceManager.getMessage
          (IPortalResource.IPORTAL_DATA_RESOURCE_CANCEL_PUBLISH_DATA_SERVICES_PUT_BY_DATASERVICEID
              ,serviceIdList.toString()) + UrlTool.getOpeLogPostfix(req));
    }
    return result;
  }

  public ValidateResult doDetectTypesCanBePublished(DataItem item) {
    return getDataServicesResource().detectTypesCanBePublished(item);
  }

  public List<Object> doGetWorkspaceInfo(DataItem item, String resultType) {
    return getDataServicesResource().getWorkspaceInfo(item, resultType);
  }

  @Override
  protected User getCurrentUser() {
    User user = null;
    String userName = null;

    // Resolves the principal name through the user manager. If no such user exists, the KeyInfo
    // principal's userName is tried. The result is null with no subject, no principal or no match.
    if (ThreadContext.getSubject() != null && ThreadContext.getSubject().getPrincipal() != null) {
      userName = ThreadContext.getSubject().getPrincipal().toString();
    }

    if (StringUtils.isNotEmpty(userName)) {
      user = manager.getUser(userName);
      if (user == null) {
        KeyInfo keyInfo = ThreadContext.getSubject().getPrincipals().oneByType(KeyInfo.class);
        if (keyInfo != null) {
          String username = keyInfo.userName;
          user = manager.getUser(username);
        }
      }
    }

    return user;
  }

  private void updateFileMd5(HttpServletRequest request, DataItem dataItem) {
    // Storage ids starting with "relationship_" take the data id string as MD5 instead of a
    // storage digest, e.g. id 42 gives "42". Either way the value is both persisted and set on the
    // item.
    if (dataItem.storageId != null && (dataItem.storageId.startsWith("relationship_"))) {
      dataItemComponent.addMD5(dataItem.id, dataItem.id.toString());
      dataItem.MD5 = dataItem.id.toString();
    } else {
      StoredItemInfo storedItemInfo = getStoredItemInfo(request, dataItem.storageId);
      String md5 = storedItemInfo.digest;

      dataItemComponent.addMD5(dataItem.id, md5);
      dataItem.MD5 = md5;
    }
  }

  /**
   * 获取单个数据信息
   * @param request servlet request
   * @param dataId 数据id
   * @param user 用户
   * @param dataOperation 数据操作权限
   * @param logined 是否已登录
   * @return 数据信息
   */
  protected DataItem getDataItem(HttpServletRequest request, Integer dataId, User user,
                                 IportalDataAuthorizeEntity.DataPermissionType dataOperation, boolean logined) {
    // The final permission is computed before branching. Since && binds tighter than ||, the first
    // branch runs when (not logined and not a key login) or isLogin() holds and hasPermission
    // passes; otherwise the request must carry a key valid for this data. A null final permission
    // gives 409 in both branches.
    DataItem dataItem = getDataItemById(request, dataId);
    String finalPermission = IportalPermissionUtils.calcFinalHighestPermission(ResourceEntity.ResourceType.DATA, dataId, dataItem.userName, dataItem.checkStatus, user, resourceComponent);
    if ((!logined && !loginByKey() || isLogin()) && hasPermission(dataId, user, dataOperation, "portal:admin:viewData")) {
      // 验证此资源的共享权限
      ActionOnCondition.of(finalPermission == null).doThrow(() -> new HttpException(Status.CLIENT_ERROR_CONFLICT, portalResourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED)));
      return dataItem;
    } else {
      // 验证key对此资源的授权情况
      try {
        keyCountComponent.verifyKey(request, dataId, KeyResourceTypeEnum.DATA);
        ActionOnCondition.of(finalPermission == null).doThrow(() -> new HttpException(Status.CLIENT_ERROR_CONFLICT, portalResourceManager.getMessage(IPortalResource.RESOURCE_OPERATION_DENIED)));
        return dataItem;
      } catch (KeyProcessException e) {
        // Key failures become 401, and the key's error text is logged at info level when present.
        if (StringUtils.isNotEmpty(e.getMessage())) {
          logger.info(e.getMessage());
        }
        throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, portalResourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
      }
    }
  }

  public String[] parseServiceType(Map<String, String> variance) {
    String serviceTypeKey = "serviceType";
    final String registerServiceTypeKey = "registerServiceType";
    String[] serviceTypes = new String[] {};
    // serviceType wins whenever present, even as an empty string, which then yields an empty
    // array. The value is split on commas without trimming, e.g. "A,B" gives [A, B], and a null
    // map gives an empty array.
    if (variance != null) {
      String serviceTypeValue = null;
      if (variance.get(serviceTypeKey) != null) {
        serviceTypeValue = variance.get(serviceTypeKey);
      } else if (variance.get(registerServiceTypeKey) != null) {
        serviceTypeValue = variance.get(registerServiceTypeKey);
      }
      if (StringUtils.isNotEmpty(serviceTypeValue)) {
        serviceTypes = serviceTypeValue.split(",");
      }
    }
    return serviceTypes;
  }

  protected void checkRegisteredDBConnectionInfo(RegisterDBConnectionInfo dbConnectionInfo) {
    // Rejects with 400: a null info; a blank db name, host, password or username; a null type; a
    // port of 0 or below; or a blank schema for any type other than MYSQL.
    if (dbConnectionInfo == null
        || StringUtils.isAnyBlank(dbConnectionInfo.dbName, dbConnectionInfo.host, dbConnectionInfo.password, dbConnectionInfo.username)
        || (dbConnectionInfo.dbType == null) || dbConnectionInfo.port <= 0
        || ((RegisterDBTypeEnum.MYSQL != dbConnectionInfo.dbType) && (StringUtils.isBlank(dbConnectionInfo.schema)))) {
      throw new HttpException(400, portalResourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
    }

    // Each listed table name must also match TABLE_NAME_PATTERN; the first bad one stops the check
    // with 400.
    if (CollectionUtils.isNotEmpty(dbConnectionInfo.tableNames)) {
      dbConnectionInfo.tableNames.stream().forEach(
          tableName -> {
            checkTableName(tableName);
          }
      );
    }
  }

  protected void checkTableName(String tableName) {
    if (!Pattern.matches(TABLE_NAME_PATTERN, tableName)) {
      throw new HttpException(400, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "tableName"));
    }
  }

  protected boolean loginByKey() {
    // True only when a subject is bound and its principals include a KeyInfo.
    return ThreadContext.getSubject() != null
        && ThreadContext.getSubject().getPrincipals() != null
        && ThreadContext.getSubject().getPrincipals().oneByType(KeyInfo.class) != null;
  }
}
