/*
 * Copies stored data items into a directory shared with a GPA processing server, records each copy
 * through DataSharedDirDao, and asks that server to extract or delete metadata in a metadata
 * database. Imports and metadata reads run on two fixed thread pools. A per-data-id map of Futures
 * means a second request for an id whose task is still running gets the existing Future. Catalog
 * imports for one data id are serialized through a bounded queue per id: the first request starts
 * a task, later ones wait in the queue, and each finished task starts the next. Mappings between
 * the portal's and the GPA server's view of the shared directory are looked up by the GPA node's
 * id, and calls to that server go through GPAProxyComponent as GET requests carrying a JSON
 * "parameter" query value.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONPath;
import com.torrerio.iportal.gpa.component.GPAConfigComponent;
import com.torrerio.iportal.gpa.component.GPAProxyComponent;
import com.torrerio.iportal.gpa.utils.GPATools;
import com.torrerio.iportal.web.commontypes.DataInSharedDir;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.GPAConfig;
import com.torrerio.iportal.web.commontypes.RegisterDBConnectionInfo;
import com.torrerio.iportal.web.commontypes.RegisterDBTypeEnum;
import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;
import com.torrerio.iportal.web.commontypes.SharedStorageConfig;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataSharedDirComponent;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.components.SharedStorageConfigComponent;
import com.torrerio.iportal.web.dao.DataSharedDirDao;
import com.torrerio.iportal.web.exception.MethodFailedException;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.host.webapp.handlers.HttpResponse;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("dataSharedDirComponent")
public class DataSharedDirComponentImpl implements DataSharedDirComponent {

    private static ResourceManager resourceManager = new ResourceManager(
            IPortalResource.class);
    private static LocLogger logger = new LocLoggerFactory(resourceManager).getLocLogger(DataSharedDirComponentImpl.class);
    /**
     * Ten-thread pool shared by shared-directory imports and data catalog imports, so a burst of
     * one kind can delay the other.
     */
    protected ExecutorService importToSharedDirDataService = Executors.newFixedThreadPool(10,new NamedThreadFactory("processSharedDirData", true));
    /**
     * Maps a data id to its import Future; each task removes its own entry in a finally block, so
     * an entry exists only while the work is queued or running.
     */
    protected ConcurrentHashMap<Integer, Future<?>> importToSharedDirQueue = new ConcurrentHashMap<Integer, Future<?>>();
    /**
     * Same per-id bookkeeping as importToSharedDirQueue, for metadata reads from a registered
     * database.
     */
    protected ConcurrentHashMap<Integer, Future<?>> readDataMetaInfoQueue = new ConcurrentHashMap<Integer, Future<?>>();
    protected ExecutorService readDataMetaInfoService = Executors.newFixedThreadPool(10,new NamedThreadFactory("readDataMetaInfo", true));
    /**
     * Per data id, the catalog imports waiting or running; the head of the queue is the item
     * currently being processed, and the entry is removed once the queue drains.
     */
    private ConcurrentHashMap<Integer, LinkedBlockingQueue<DataItem>> dataCatalogQueues = new ConcurrentHashMap<>();
    @Autowired
    private PropertiesComponent propertiesComponent;
    @Autowired
    private DataSharedDirDao dataSharedDirDao;
    @Autowired
    private DataItemComponent dataItemComponent;
    /**
     * May be absent from the context; readDataMetaInfoFromDisk returns early when either GPA
     * component is null.
     */
    @Autowired(required = false)
    @Lazy
    GPAProxyComponent gpaProxyComponent;
    @Autowired(required = false)
    @Lazy
    protected GPAConfigComponent gpaConfigComponent;
    @Autowired
    IportalSecurityComponent iportalSecurityComponent;
    @Autowired
    SharedStorageConfigComponent sharedStorageConfigComponent;

    /**
     * Copies one stored item into the shared directory under a folder named by its id, unpacking
     * zip files in place. A CREATED row is inserted first; on an IO failure that row is deleted
     * and false is returned, and on success it is updated to OK with the path relative to the
     * portal side of the mapping. Example: portal path "/share/", id 7, file "roads.zip" gives
     * /share/7/roads.zip, unpacked into /share/7/roads, stored path "7/roads", and the zip is then
     * deleted.
     */
    protected boolean importToSharedDirectory(DataItem dataItem) {
        //更新存入共享目录的数据项信息
        Storage storage = StorageManager.getInstance().getStorageInstance();
        SharedDirPathMapping sharedDirPathMapping = null;
        // A missing mapping for the GPA node becomes a warning and a false result rather than an
        // exception, before any row is written.
        try {
            sharedDirPathMapping = getGPAServerSharedDirPathMapping();
        } catch (IllegalStateException e) {
            logger.warn(e.getMessage());
            return false;
        }
        String iPortalPath = sharedDirPathMapping.getiPortalPath();
        DataInSharedDir dataInSharedDir = new DataInSharedDir();
        dataInSharedDir.dataId = dataItem.id;
        dataInSharedDir.status = StoredItemInfo.Status.CREATED;
        // Provisional relative path; it is replaced below with the final path once the file is
        // written.
        dataInSharedDir.filePath = FilenameUtils.separatorsToUnix(
                dataItem.id + File.separator + dataItem.fileName);
        dataSharedDirDao.insertDataInSharedDir(dataInSharedDir);
        //创建该数据对应的文件夹
        String relativeFilePath = dataItem.id + File.separator + dataItem.fileName;
        File localCache = new File(iPortalPath, relativeFilePath);
        try {
            // Canonical-path check so a file name containing ".." or separators cannot place the
            // copy outside the data's own folder; the IOException sends control to the catch
            // block, which removes the row inserted above.
            if (!isInsideDirectory(new File(iPortalPath, String.valueOf(dataItem.id)), localCache)) {
                throw new IOException("Invalid file name: " + dataItem.fileName);
            }
            if (!localCache.exists()) {
                localCache.getParentFile().mkdirs();
                localCache.createNewFile();
            }
            // FileOutputStream truncates any file already at this place, so a repeated import
            // overwrites the earlier copy.
            try (FileOutputStream outputStream = new FileOutputStream(localCache)) {
                storage.output(dataItem.storageId,outputStream,0L,-1L,null);
            }
            String fileAbsoulutePath = FilenameUtils.separatorsToUnix(localCache.getAbsolutePath());
            // Only names ending in ".zip" are unpacked; the target folder is the file path with
            // its last extension removed.
            if (localCache.getName().endsWith(".zip")) {
                ZipUtil.decompress(localCache, new File(localCache.getAbsolutePath()
                        .substring(0, localCache.getAbsolutePath().lastIndexOf("."))));
                // Stripping the portal-side prefix leaves a relative path that
                // readDataMetaInfoFromDisk appends to the iServer-side path.
                dataInSharedDir.filePath = fileAbsoulutePath.substring(0,
                        fileAbsoulutePath.lastIndexOf(".")).replace(
                        sharedDirPathMapping.getiPortalPath(), "");
                Files.delete(localCache.toPath());
            } else {
                dataInSharedDir.filePath = fileAbsoulutePath.replace(sharedDirPathMapping.getiPortalPath(), "");
            }
        } catch (IOException e) {
            logger.warn(resourceManager
                    .getMessage(PublisherResource.PUBLISHER_DOWNLOAD_DATA_FAILED), e);
            dataSharedDirDao.deleteDataInSharedDir(Arrays.asList(dataItem.id));
            return false;
        }
        dataInSharedDir.status = StoredItemInfo.Status.OK;
        //数据保存到共享目录
        return dataSharedDirDao.updateDataInSharedDir(dataInSharedDir);
    }

    /**
     * Builds the path as the GPA server sees it by concatenating the mapping's iServer path with
     * the relative path stored during import, and asks for extraction with data type "dir". It
     * relies on the shared-directory row written by importToSharedDirectory, which is why
     * asyncImportToSharedDirectory calls it only after a successful copy.
     */
    protected void readDataMetaInfoFromDisk(DataItem dataItem) {
		if(ObjectUtils.anyNull(gpaConfigComponent, gpaProxyComponent)){
            return;
        }
        DataInSharedDir dataInSharedDir = getDataInSharedDir(dataItem.id);
        SharedDirPathMapping sharedDirPathMapping = getGPAServerSharedDirPathMapping();
        readDataMetaInfoBase(sharedDirPathMapping.getiServerPath() + dataInSharedDir.filePath,"dir",dataItem);
    }
    /**
     * 清空该数据目录下的元数据信息
     *
     * @param dataIds
     */
    @Override
    public boolean deleteDataMetaInfo(List<Integer> dataIds) {
        // Deletes the metadata rows of the given data ids from six metadata tables, one SQL call
        // per table through the GPA execute-SQL tool. The order of checks matters: with no
        // metadata database it returns false even for an empty id list, while an empty list with a
        // database configured returns true without contacting the server.
        String dbConnParams = getMetaDataInfoConnection();
        if (StringUtils.isBlank(dbConnParams)) {
            return false;
        }
        if (CollectionUtils.isEmpty(dataIds)) {
            return true;
        }
        MonitorNodeInfo gpaServerNodeInfo = getGPAServerNodeInfo();
        if (gpaServerNodeInfo == null || StringUtils.isEmpty(gpaServerNodeInfo.managerToken)) {
            return false;
        }
        // The template keeps a %s for the table name and is formatted once per table. Example: ids
        // [3, 5] give "delete from %s where data_id in (3,5);", then "delete from meta_map where
        // data_id in (3,5);" and so on.
        StringBuilder deleteSqlBuilder = new StringBuilder();
        deleteSqlBuilder.append("delete from %s where data_id in (");
        for (Integer id : dataIds) {
            deleteSqlBuilder.append(id).append(',');
        }
        // Drops the trailing comma left by the loop; the list is known to be non-empty here.
        deleteSqlBuilder.deleteCharAt(deleteSqlBuilder.length() - 1);
        deleteSqlBuilder.append(");");
        String deleteSqlTemplate = deleteSqlBuilder.toString();
        List<String> metaTableNames= Arrays.asList("meta_datasource", "meta_dataset_vector", "meta_dataset_raster", "meta_map", "meta_map_layout", "meta_workspace");
        String executeUrl = GPATools.getToolUrl("iobjects_vectoranalyst:datasourceexecutesql/execute",
				gpaServerNodeInfo.address, gpaServerNodeInfo.managerToken, gpaServerNodeInfo.supportCloudNative);
        Map<String, Object> gpaParameterMap = new HashMap<>();
        gpaParameterMap.put("datasource", dbConnParams);
        Properties properties = new Properties();
        properties.put("Referer", "http://www.portal.example:8090/@_proxy");
        try {
            for (String metaTableName : metaTableNames) {
                gpaParameterMap.put("sqlCommand", String.format(deleteSqlTemplate,metaTableName));
                URI uri = new URIBuilder(executeUrl)
                        .addParameter("parameter", JSON.toJSONString(gpaParameterMap))
                        .build();
                HttpResponse response = gpaProxyComponent.proxyRequest(uri.toString(), "GET", properties, null);
                // An empty response is read as "{}", whose missing sqlResult counts as success.
                String jsonStr = response.entity!=null?IOUtils.toString(response.entity, response.characterEncoding):"{}";
                String sqlResult = JSONPath.read(jsonStr,"/sqlResult",String.class);
                // A non-blank sqlResult is taken as an error; the loop stops there, so tables
                // earlier in the list stay deleted while later ones are untouched.
                if(!StringUtils.isBlank(sqlResult)){
                    return false;
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Builds the metadata database connection in the "--server=host:port --database=..." option
     * layout that is sent to the GPA tools as their datasource or infoMetadataSava value, e.g.
     * host "db" and port 5432 give "--server=db:5432 ...". Returns null when the GPA config or its
     * metadata database is missing, and every caller treats that as metadata being unavailable.
     */
    protected String getMetaDataInfoConnection() {
        GPAConfig gpaConfig = propertiesComponent.getGPAConfig();
        if (gpaConfig != null && gpaConfig.getDataMetaInfoDataBase() != null) {
            RegisterDBConnectionInfo dataMetaInfoDataBase = gpaConfig.getDataMetaInfoDataBase();
            return String.format("--server=%s:%d --database=%s --password=%s --dbType=%s --user=%s --providerType=sdx",
                    dataMetaInfoDataBase.host, dataMetaInfoDataBase.port, dataMetaInfoDataBase.dbName, dataMetaInfoDataBase.password,
                    dataMetaInfoDataBase.dbType, dataMetaInfoDataBase.username);
        }
        return null;
    }

    @Override
    public Future<?> asyncImportToSharedDirectory(DataItem dataItem) {
        // computeIfAbsent makes the submission atomic per id, so concurrent calls for the same id
        // share one task. The task throws MethodFailedException when the copy fails, which callers
        // see through Future.get. The finally removes the entry whatever the outcome, so a later
        // call can start again.
        return importToSharedDirQueue.computeIfAbsent(dataItem.id, key -> importToSharedDirDataService.submit(() -> {
            try {
                if (!importToSharedDirectory(dataItem)) {
                    throw new MethodFailedException();
                }
                //读取元信息
                readDataMetaInfoFromDisk(dataItem);
            } finally {
                importToSharedDirQueue.remove(dataItem.id);
            }
        }));
    }

    @Override
    public Future<?> asyncReadDataMetaInfoFromDB(DataItem dataItem) {
        // Same per-id single-task pattern as asyncImportToSharedDirectory, on the separate
        // metadata pool; a false result from readDataMetaInfoFromDB becomes a
        // MethodFailedException in the Future.
        return readDataMetaInfoQueue.computeIfAbsent(dataItem.id, key -> readDataMetaInfoService.submit(() -> {
            try {
                if(!readDataMetaInfoFromDB(dataItem)){
                    throw new MethodFailedException();
                }
            } finally {
                readDataMetaInfoQueue.remove(dataItem.id);
            }
        }));
    }
    /**
     * Extracts metadata from a registered database instead of a file. Structured data, items
     * without connection info, and connections rejected by the type check below return false,
     * which makes asyncReadDataMetaInfoFromDB fail.
     */
    public boolean readDataMetaInfoFromDB(DataItem dataItem) {
        if(DataItem.DataItemType.STRUCTUREDDATA.equals(dataItem.type)){
            return false;
        }
        RegisterDBConnectionInfo dbConnectionInfo = dataItemComponent.getDBConnectionInfo(dataItem.id);
        if (dbConnectionInfo == null) {
            return false;
        }
        //仅支持mysql和postgresql
        if (dbConnectionInfo.dbType != RegisterDBTypeEnum.MYSQL && ! "public".equals(dbConnectionInfo.schema)) {
            return false;
        }
        // Same option layout as getMetaDataInfoConnection, here describing the source database
        // rather than the metadata store.
        String connectionStr = String.format("--server=%s:%d --database=%s --password=%s --dbType=%s --user=%s --providerType=sdx",
                dbConnectionInfo.host, dbConnectionInfo.port, dbConnectionInfo.dbName, dbConnectionInfo.password,
                dbConnectionInfo.dbType, dbConnectionInfo.username);
        //此时JSONObject中的dataaddr字段存储了连接字符串，而非文件路径
        readDataMetaInfoBase(connectionStr,"sdx",dataItem);
        return true;
    }
    /**
     * Asks the GPA extractmetadata tool to read metadata from dataAddr, a folder path for "dir" or
     * a connection string for "sdx", and store it in the metadata database. It returns silently
     * when no metadata database is set, but throws MethodFailedException when the server call
     * fails or resultExtract is not true, so async callers see the failure. Unlike the other GPA
     * calls here, the node comes from gpaConfigComponent, and a dedicated HttpClient is used and
     * closed in the finally block.
     */
    public void readDataMetaInfoBase(String dataAddr,String datatype,DataItem dataItem){
        String dbConnParams = getMetaDataInfoConnection();
        if (StringUtils.isBlank(dbConnParams)) {
            return;
        }
        Integer dataId = dataItem.id;
        // The GPA tool takes the owner's user id, resolved from the item's user name.
        String userId = iportalSecurityComponent.getUserIdByName(dataItem.userName);
        MonitorNodeInfo gpaServerNodeInfo = gpaConfigComponent.getGPAServerNodeInfo();
        String gpaExtractMetaServiceUrl = GPATools.getToolUrl("iobjects_datamanager:extractmetadata/execute",
                gpaServerNodeInfo.address, gpaServerNodeInfo.managerToken, gpaServerNodeInfo.supportCloudNative);
        Map<String, Object> gpaParameterMap = new HashMap<>();
        gpaParameterMap.put("datatype", datatype);
        gpaParameterMap.put("dataID", dataId.toString());
        gpaParameterMap.put("userID", userId);
        gpaParameterMap.put("isDeleteHistory", true);
        gpaParameterMap.put("dataaddr", dataAddr);
        gpaParameterMap.put("infoMetadataSava", dbConnParams);
        gpaParameterMap.put("isEncryptConnect", true);
        Properties properties = new Properties();
        properties.put("Referer", "http://www.portal.example:8090/@_proxy");
        HttpClient httpClient = UrlTool.getHttpClient(0);
        try {
            URI uri = new URIBuilder(gpaExtractMetaServiceUrl)
                    .addParameter("parameter", JSON.toJSONString(gpaParameterMap))
                    .build();
            HttpResponse response = gpaProxyComponent.proxyRequest(uri.toString(), "GET", properties, null, httpClient);
            String jsonResponse = response.entity != null ? IOUtils.toString(response.entity, response.characterEncoding) : "{}";
            Boolean result = JSONPath.read(jsonResponse, "/resultExtract", Boolean.class);
            // isNotTrue also treats a missing or null resultExtract as failure.
            if (BooleanUtils.isNotTrue(result)) {
                throw new MethodFailedException();
            }
            //过滤无效的表
            filterTableInMetaInfo(dataItem);
        } catch (IOException | URISyntaxException e) {
            throw new MethodFailedException(e);
        } finally {
            HttpClientUtils.closeQuietly(httpClient);
        }
    }
    /**
     *  从元数据表中删除该数据下不在数据表名列表中的记录
     */
    protected boolean filterTableInMetaInfo(DataItem dataItem) {
        // Removes metadata rows for this data id whose name is not among the connection's table
        // names, in five tables; meta_datasource is left alone. Returns true without any call when
        // there is no metadata info, no database info, or an empty table list.
        if (dataItem.dataMetaInfo != null && dataItem.dataMetaInfo.getDatabaseInfo() != null) {
            RegisterDBConnectionInfo connectionInfo = dataItem.dataMetaInfo.getDatabaseInfo().connectionInfo;
            if (CollectionUtils.isEmpty(connectionInfo.tableNames)) {
                return true;
            }
            String dbConnParams = getMetaDataInfoConnection();
            if (StringUtils.isBlank(dbConnParams)) {
                return false;
            }
            StringBuilder deleteSqlBuilder = new StringBuilder();
            deleteSqlBuilder.append("delete from %s where data_id = ");
            deleteSqlBuilder.append(dataItem.id).append(" and name not in (");
            for (String tableName : connectionInfo.tableNames) {
                // Single quotes are doubled so each name stays inside its literal. Example: id 9
                // and tables [a, O'b] give "delete from %s where data_id = 9 and name not in ('a'
                // ,'O''b' );". A null name becomes the text 'null'.
                deleteSqlBuilder.append("'").append(tableName == null ? null : tableName.replace("'", "''")).append("' ,");
            }
            deleteSqlBuilder.deleteCharAt(deleteSqlBuilder.length() - 1);
            deleteSqlBuilder.append(");");
            String deleteSqlTemplate = deleteSqlBuilder.toString();
            MonitorNodeInfo gpaServerNodeInfo = getGPAServerNodeInfo();
            List<String> metaTableNames = Arrays.asList("meta_dataset_vector", "meta_dataset_raster", "meta_map", "meta_map_layout", "meta_workspace");
            String executeUrl = GPATools.getToolUrl("iobjects_vectoranalyst:datasourceexecutesql/execute",
                    gpaServerNodeInfo.address, gpaServerNodeInfo.managerToken, gpaServerNodeInfo.supportCloudNative);
            Map<String, Object> gpaParameterMap = new HashMap<>();
            gpaParameterMap.put("datasource", dbConnParams);
            Properties properties = new Properties();
            properties.put("Referer", "http://www.portal.example:8090/@_proxy");
            try {
                // As in deleteDataMetaInfo, the first error text stops the loop with earlier
                // tables already filtered.
                for (String metaTableName : metaTableNames) {
                    gpaParameterMap.put("sqlCommand", String.format(deleteSqlTemplate, metaTableName));
                    URI uri = new URIBuilder(executeUrl)
                            .addParameter("parameter", JSON.toJSONString(gpaParameterMap))
                            .build();
                    HttpResponse response = gpaProxyComponent.proxyRequest(uri.toString(), "GET", properties, null);
                    String jsonStr = response.entity != null ? IOUtils.toString(response.entity, response.characterEncoding) : "{}";
                    String sqlResult = JSONPath.read(jsonStr, "/sqlResult", String.class);
                    if (!StringUtils.isBlank(sqlResult)) {
                        return false;
                    }
                }
            } catch (IOException | URISyntaxException | JSONException e) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isImportRunning(Integer dataId) {
        // True only while a Future is registered and not finished; since each task removes its own
        // entry, a finished import normally reads as absent.
        Future<?> future = importToSharedDirQueue.get(dataId);
        return future != null && !future.isDone();
    }

    @Override
    public SharedDirPathMapping getSharedDirPathMapping(String iServerNodeId) {
        // Returns the first mapping whose iServer node id equals the argument, or null when the id
        // is null, no config exists, or nothing matches.
        SharedStorageConfig sharedStorageConfig = sharedStorageConfigComponent.getSharedStorageConfig();
        if (sharedStorageConfig != null && !CollectionUtils.isEmpty(sharedStorageConfig.sharedDirPathMappings)) {
            return sharedStorageConfig.sharedDirPathMappings.stream().filter(
                    sharedDirPathMapping -> iServerNodeId != null && iServerNodeId.equals(sharedDirPathMapping.getiServerNodeId()))
                    .findFirst().orElse(null);
        }
        return null;
    }

    @Override
    public SharedDirPathMapping getGPAServerSharedDirPathMapping() {
        // getGPAServerNodeInfo never returns null, so a missing node shows up here as no matching
        // mapping and the IllegalStateException below.
        String iServerNodeId = getGPAServerNodeInfo().id;
        SharedDirPathMapping sharedDirPathMapping = getSharedDirPathMapping(iServerNodeId);
        if (sharedDirPathMapping != null) {
            return sharedDirPathMapping;
        } else {
            throw new IllegalStateException(resourceManager.getMessage(IPortalResource.IPORTAL_GPA_NO_SHARED_DIR));
        }
    }

    @Override
    public void asyncImportToDataCatalog(DataItem dataItem) {
        // The missing-mapping case is logged and then raised to the caller as a new
        // IllegalStateException, so nothing is queued.
        SharedDirPathMapping sharedDirPathMapping = null;
        try {
            sharedDirPathMapping = getGPAServerSharedDirPathMapping();
        } catch (IllegalStateException e) {
            logger.warn(e.getMessage());
        }
        if (sharedDirPathMapping == null) {
            throw new IllegalStateException(resourceManager.getMessage(IPortalResource.IPORTAL_GPA_NO_SHARED_DIR));
        }
        final SharedDirPathMapping finalSharedDirPathMapping = sharedDirPathMapping;
        // A one-element array lets the compute lambda report whether it created the queue; only
        // that caller starts a task.
        boolean[] started = {false};
        // compute runs atomically per key, so exactly one of several concurrent callers sees a
        // null queue. The bounded queue holds at most 30 items per id and add throws
        // IllegalStateException when it is full. Later callers only enqueue and rely on
        // advanceDataCatalogQueue to start their items.
        dataCatalogQueues.compute(dataItem.id, (key, dataItems) -> {
            if (dataItems == null) {
                dataItems = new LinkedBlockingQueue<>(30);
                started[0] = true;
            }
            dataItems.add(dataItem);
            return dataItems;
        });
        if (started[0]) {
            importToSharedDirDataService.submit(()-> importToDataCatalog(dataItem, finalSharedDirPathMapping));
        }
    }

    /**
     * Runs at the end of each importToDataCatalog call: drops the finished head, then either
     * submits the new head and keeps the entry, or returns null to remove the entry so the next
     * asyncImportToDataCatalog call creates a fresh queue and starts it. Doing this inside
     * computeIfPresent keeps the removal and the start of the next task atomic with respect to new
     * arrivals. Queued items run with the mapping handed along from the run that started the
     * chain.
     */
    private void advanceDataCatalogQueue(Integer dataId,SharedDirPathMapping sharedDirPathMapping){
        dataCatalogQueues.computeIfPresent(dataId, (key, dataItems) -> {
            // An empty queue leaves the entry unchanged.
            if (dataItems.size() == 0){
                return dataItems;
            }
            dataItems.remove();
            if (dataItems.size() > 0){
                importToSharedDirDataService.submit(()-> importToDataCatalog(dataItems.peek(), sharedDirPathMapping));
                return dataItems;
            }
            return null;
        });
    }

    /**
     * Imports a file or folder already placed in the shared directory into the data catalog's
     * storage. It records the shared-directory row as OK, marks the data item MODIFYING, zips
     * folders, writes the bytes into Storage, and finally sets size, MD5 and status OK on the
     * item. Each return and the rethrow call advanceDataCatalogQueue, which the per-id queue needs
     * so the next waiting item starts.
     */
    protected void importToDataCatalog(DataItem dataItem, SharedDirPathMapping sharedDirPathMapping) {
        DataInSharedDir dataInSharedDir = new DataInSharedDir();
        dataInSharedDir.dataId = dataItem.id;
        //设置共享目录项的状态
        dataInSharedDir.status = StoredItemInfo.Status.OK;
        String dataFileName;
        // Name without its last extension: "roads.udbx" gives "roads", while "readme" stays
        // unchanged.
        if(dataItem.fileName.lastIndexOf(".") < 0){
            dataFileName = dataItem.fileName;
        }else {
            dataFileName = dataItem.fileName.substring(0, dataItem.fileName.lastIndexOf("."));
        }
        // Archive types are looked for as a folder named without the extension, others under their
        // full file name.
        if (isArchiveType(dataItem.type)) {
            dataInSharedDir.filePath = FilenameUtils.separatorsToUnix(
                    dataItem.id + File.separator + dataFileName);
        } else {
            dataInSharedDir.filePath = FilenameUtils.separatorsToUnix(
                    dataItem.id + File.separator + dataItem.fileName);
        }
        File oldData = new File(sharedDirPathMapping.getiPortalPath(), dataInSharedDir.filePath);
        // Paths outside the data's own folder and missing data are both only logged before the
        // queue moves on, leaving the item's status as it was.
        if(!isInsideDirectory(new File(sharedDirPathMapping.getiPortalPath(), String.valueOf(dataItem.id)), oldData) || !oldData.exists()){
            logger.warn(resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST)+dataItem.id);
            advanceDataCatalogQueue(dataItem.id, sharedDirPathMapping);
            return;

        }
        //数据是文件夹：
        //1.目录项存储数据为去掉文件后缀名的绝对路径
        //2.数据文件为该目录项对应的压缩包
        boolean isDirectory = false;
        if(oldData.isDirectory()){
            // A dot-free folder path is rebuilt as the absolute path minus the portal prefix;
            // otherwise the extension is cut, e.g. "7/a.csv" becomes "7/a".
            if (dataInSharedDir.filePath.lastIndexOf(".") < 0) {
                dataInSharedDir.filePath = FilenameUtils.separatorsToUnix(oldData.getAbsolutePath()
                ).replace(sharedDirPathMapping.getiPortalPath(), "");
            }else {
                dataInSharedDir.filePath = dataInSharedDir.filePath.substring(0,dataInSharedDir.filePath.lastIndexOf("."));
            }
            isDirectory = true;
        }
        //保存文件
        String oldStorageId = dataItem.storageId;
        long size = 0;
        DataItem updateDataItem;
        try {
            //判断共享目录中是否存在，若存在则更新，否则新增
            if (dataSharedDirDao.selectDataInSharedDir(dataInSharedDir.dataId) != null) {
                dataSharedDirDao.updateDataInSharedDir(dataInSharedDir);
            } else {
                dataSharedDirDao.insertDataInSharedDir(dataInSharedDir);
            }
            //修改改数据项的状态为修改中
            dataItemComponent.updateStatus(dataItem.id, StoredItemInfo.Status.MODIFYING);
            updateDataItem = dataItemComponent.getDataItemByDataId(dataItem.id);
            // Keeps the original id on the copy that is saved at the end.
            updateDataItem.id = dataItem.id;
        } catch (RuntimeException e) {
            advanceDataCatalogQueue(dataItem.id, sharedDirPathMapping);
            throw e;
        }
        try {
            File newFile = new File(sharedDirPathMapping.getiPortalPath(), dataInSharedDir.filePath);
            if(isDirectory){
                // The zip is written next to the folder as "<dataFileName>.zip", with the path
                // formed by concatenating the portal path directly with the id, e.g. "/share/" and
                // 7 give /share/7/roads.zip; the item's file name becomes that zip name.
                newFile = new File(sharedDirPathMapping.getiPortalPath()+dataItem.id,dataFileName+".zip");
                ZipUtil.compress(oldData, newFile);
                updateDataItem.fileName = dataFileName+".zip";
            }
            Storage storage = StorageManager.getInstance().getStorageInstance();
            // Size comes from the zip for folders, otherwise from the file itself.
            size = newFile.length();
            try (FileInputStream fileInputStream = new FileInputStream(newFile)) {
                StoredItemInfo storedItemInfo = storage.getStoredItemInfo(dataItem.storageId);
                // When the stored item no longer exists, a new storage id is created and filled;
                // otherwise the existing one is overwritten. Either way the digest read back
                // becomes the item's MD5.
                if(StoredItemInfo.Status.DOEST_NOT_EXIST.equals(storedItemInfo.status)){
                    dataItem.storageId = storage.create();
                    storage.add(dataItem.storageId, fileInputStream, null, newFile.length());
                    storedItemInfo = storage.getStoredItemInfo(dataItem.storageId);
                }else {
                    storage.update(dataItem.storageId, fileInputStream, null, newFile.length());
                    storedItemInfo = storage.getStoredItemInfo(dataItem.storageId);
                }
                updateDataItem.MD5 = storedItemInfo.digest;
            }finally {
                //删除新生成的压缩文件
                if(isDirectory){
                    FileUtils.deleteQuietly(newFile);
                }
            }
        } catch (Exception e) {
            dataItemComponent.deleteDataItems(Arrays.asList(dataItem.id));
            logger.warn(resourceManager.getMessage(IPortalResource.SAVE_FILE_FAILED)+dataItem.id,e);
            advanceDataCatalogQueue(dataItem.id, sharedDirPathMapping);
            return;
        }
        // The storage id is written back only when a new one was created above.
        if(!StringUtils.equals(oldStorageId,dataItem.storageId)){
            updateDataItem.storageId = dataItem.storageId;
        }
        updateDataItem.size = size;
        updateDataItem.status = StoredItemInfo.Status.OK;
        //更新目录信息为更新状态
        dataItemComponent.updateDataItemIgnorePermission(updateDataItem);
        advanceDataCatalogQueue(dataItem.id, sharedDirPathMapping);
    }

    /**
     * The ten listed types are stored as they are; every other type is treated as an archive
     * unpacked into a folder. A null type throws NullPointerException from the switch.
     */
    private boolean isArchiveType(DataItem.DataItemType dataType) {
        switch (dataType) {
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
                return false;
            default:
                return true;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator to
     * the base so "/share/7" does not accept "/share/70/x". The base folder itself does not count
     * as inside, and any IOException while resolving yields false.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public DataInSharedDir getDataInSharedDir(Integer dataId) {
        return dataSharedDirDao.selectDataInSharedDir(dataId);
    }

    @PreDestroy
    public void destroy() {
        // shutdown stops new submissions but lets queued and running tasks finish; it does not
        // wait for them.
        if(importToSharedDirDataService != null && !importToSharedDirDataService.isShutdown()){
            importToSharedDirDataService.shutdown();
        }
        if(readDataMetaInfoService != null && !readDataMetaInfoService.isShutdown()){
            readDataMetaInfoService.shutdown();
        }
    }

    @Override
    public boolean deleteDataInSharedDir(List<Integer> dataIds) {
        // Removes the data folders from the shared directory, then their rows, using the mappings
        // from GPAConfig rather than the SharedStorageConfig used by getSharedDirPathMapping.
        // Returns false without changes when ids are empty, the node has no manager token, no rows
        // exist, or no mapping matches the node.
        MonitorNodeInfo gpaServerNodeInfo = getGPAServerNodeInfo();
        if (CollectionUtils.isEmpty(dataIds) || gpaServerNodeInfo == null || StringUtils.isEmpty(gpaServerNodeInfo.managerToken)) {
            return false;
        }
        List<DataInSharedDir> dataInSharedDirList = dataSharedDirDao.selectDataSharedDirsByDataIds(dataIds);
        if (CollectionUtils.isEmpty(dataInSharedDirList)) {
            return false;
        }
        GPAConfig gpaConfig = propertiesComponent.getGPAConfig();
        if (gpaConfig == null || CollectionUtils.isEmpty(gpaConfig.getSharedDirPathMappings()) || gpaConfig.getSharedDirPathMappings().get(0) == null) {
            return false;
        }

        Optional<SharedDirPathMapping> optional = gpaConfig.getSharedDirPathMappings().stream().filter(sharedDirPathMap -> {
            return gpaServerNodeInfo.id.equals(sharedDirPathMap.getiServerNodeId());
        }).findFirst();
        if (!optional.isPresent()) {
            return false;
        }
        SharedDirPathMapping sharedDirPathMapping = optional.get();

        for (DataInSharedDir dataInSharedDir : dataInSharedDirList) {
            // The folder path is the portal path concatenated directly with the data id, e.g.
            // "/share/" and 7 give /share/7.
            File file = new File(sharedDirPathMapping.getiPortalPath() + dataInSharedDir.dataId);
            try {
                if (file.exists()) {
                    FileUtils.forceDelete(file);
                }
            } catch (IOException e) {
                logger.warn(resourceManager.getMessage(IPortalResource.FAILED_TO_DELETE_DATA_SHARED_FILE,dataInSharedDir.filePath));
                //ignore
            }
        }
        // Only ids that had rows are deleted; requested ids without rows are skipped.
        List<Integer> dataIdsDeleteFromDB = dataInSharedDirList.stream().map(dataInSharedDir -> dataInSharedDir.dataId).collect(Collectors.toList());
        return dataSharedDirDao.deleteDataInSharedDir(dataIdsDeleteFromDB);
    }

    @Override
    public String getUserIdByName(String userName) {
        return iportalSecurityComponent.getUserIdByName(userName);
    }

    /**
     * Picks the first ISERVER node that can publish services. With no match it returns a new
     * MonitorNodeInfo instead of null, so callers detect a missing node through its fields, such
     * as an empty manager token or a mapping lookup that finds nothing.
     */
    protected MonitorNodeInfo getGPAServerNodeInfo() {
        MonitorNodeInfo monitorNodeInfo = null;
        List<MonitorNodeInfo> nodeInfoList = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfos();
        if(nodeInfoList != null){
            Optional<MonitorNodeInfo> optional = nodeInfoList.stream()
                    .filter(nodeInfo -> MonitorNodeInfo.ServerType.ISERVER == nodeInfo.serverType && nodeInfo.servicePublishable).findFirst();
            if(optional.isPresent()){
                monitorNodeInfo = optional.get();
            }
        }

        if (monitorNodeInfo == null) {
            monitorNodeInfo = new MonitorNodeInfo();
        }
        return monitorNodeInfo;
    }
}
